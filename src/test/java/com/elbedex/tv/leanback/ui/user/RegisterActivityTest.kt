/*
 * Robolectric tests of the registration screen, run against a fresh backend each time. The first
 * test goes from the login screen to the register screen and requests an OTP. It reads the code
 * stored in the backend's "otps" state, fills the form and registers. It then expects a login
 * screen with the phone filled in, and finishes by logging in with the new password. The second
 * test checks the order of local validation and the backend's errors for a taken phone and a wrong
 * OTP, and that none of them adds a user.
 */
package com.elbedex.tv.leanback.ui.user

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    @Test
    fun registerWithOtpThenLogIn() {
        AppHost.freshBackend()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.txtGoToRegister).performClick()
        val register = AppHost.next(login)
        type(register, R.id.editTextPhone, "0861112222")
        register.findViewById<View>(R.id.btnOTP).performClick()
        // The register button is shown only after the OTP request succeeds, so its visibility is
        // awaited.
        assertTrue(AppHost.runUntil { register.findViewById<View>(R.id.btnRegister).isShown })
        // The code is read from the backend's state under the phone number, not from a message, so
        // the test does not depend on delivery.
        val otp = AppHost.backend.state().getAsJsonObject("otps").getAsJsonObject("0861112222").get("code").asString
        type(register, R.id.editTextOTP, otp)
        type(register, R.id.editTextPassword, "newpass1")
        type(register, R.id.editTextConfirmPass, "newpass1")
        // Whatever is typed into the coupon field ends up as the new user's "referred_by", as
        // checked at the end of this test.
        type(register, R.id.editTextCoupon, "SOMCHAI1")
        register.findViewById<View>(R.id.btnRegister).performClick()

        // Registration returns to a login screen. It must carry the phone over but leave the
        // password empty.
        val loginAgain = AppHost.next(register)
        assertEquals("0861112222", loginAgain.findViewById<EditText>(R.id.editTextPhone).text.toString())
        assertEquals("", loginAgain.findViewById<EditText>(R.id.editTextPassword).text.toString()) // no password kept
        type(loginAgain, R.id.editTextPassword, "newpass1")
        loginAgain.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(ProfileActivity::class.java, AppHost.next(loginAgain).javaClass)
        // single also fails if more than one user has this phone, so a duplicate registration
        // would fail the test.
        val user = AppHost.backend.state().getAsJsonObject("users").entrySet()
            .map { it.value.asJsonObject }.single { it.get("phone").asString == "0861112222" }
        assertEquals("SOMCHAI1", user.get("referred_by").asString)
    }

    @Test
    fun emptyFieldsTakenPhoneAndWrongOtpStayOnRegister() {
        AppHost.freshBackend()
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val phone = register.findViewById<EditText>(R.id.editTextPhone)
        // With the phone field empty, the OTP click sets a local error and a number is not sent.
        register.findViewById<View>(R.id.btnOTP).performClick()
        assertEquals(register.getString(R.string.phone_required), phone.error)
        type(register, R.id.editTextPhone, "0812345678")
        register.findViewById<View>(R.id.btnOTP).performClick()
        // This number is the one the login tests sign in with, so it already exists and the
        // backend refuses an OTP for it.
        assertTrue(AppHost.runUntil { phone.error == "This phone number is already registered" })

        type(register, R.id.editTextPhone, "0861112222")
        register.findViewById<View>(R.id.btnOTP).performClick()
        assertTrue(AppHost.runUntil { register.findViewById<View>(R.id.btnRegister).isShown })
        // The user count is taken before the failing attempts, so the last assertion can show that
        // nothing was created.
        val users = AppHost.backend.state().getAsJsonObject("users").size()
        // Each round clicks register while its field is still empty, expects that field's error
        // and then fills it. Passing rounds therefore show that the fields are checked in this
        // order: password, confirmation, OTP.
        for ((id, text, message) in listOf(
            Triple(R.id.editTextPassword, "newpass1", R.string.password_required),
            Triple(R.id.editTextConfirmPass, "newpass1", R.string.confirm_password),
            Triple(R.id.editTextOTP, "x", R.string.register_otp))) {
            register.findViewById<View>(R.id.btnRegister).performClick()
            assertEquals(register.getString(message), register.findViewById<EditText>(id).error)
            type(register, id, text)
        }
        // All fields are now filled, but the OTP "x" is wrong, so the local checks pass and the
        // backend rejects the code with a toast.
        register.findViewById<View>(R.id.btnRegister).performClick()
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Wrong or expired OTP" })
        assertEquals(users, AppHost.backend.state().getAsJsonObject("users").size())
    }

    /**
     * Uses TextView as the view type, so it also serves the EditText fields, which are TextViews.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)
}
