/*
 * Walks the reset-password screen from login. A phone number asks the backend for a reset code,
 * and the code with a new password changes the stored password. The home button then leads back to
 * login, where the new password works. The second test covers the field checks, an unknown number
 * that keeps the phone step, and a wrong code that leaves the password as it was.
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgetPasswordTest {

    @Test
    fun resetPasswordWithTheCodeThenLogIn() {
        AppHost.freshBackend()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.forget_pass).performClick()
        val forget = AppHost.next(login)
        askCode(forget, "0812345678")
        assertTrue(AppHost.runUntil { forget.findViewById<View>(R.id.textInputLayoutCode).isShown })
        // Issued codes are the keys of reset_codes; single() also proves exactly one was issued.
        val code = AppHost.backend.state().getAsJsonObject("reset_codes").keySet().single()
        type(forget, R.id.editTextCode, code)
        type(forget, R.id.editTextPassword, "fresh1")
        forget.findViewById<View>(R.id.btnsubmit).performClick()
        assertTrue(AppHost.runUntil { forget.findViewById<View>(R.id.gohome).isShown })
        // The new password is read straight from the backend's user record, not from the screen.
        assertEquals("fresh1", AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001").get("password").asString)

        forget.findViewById<View>(R.id.gohome).performClick()
        val loginAgain = AppHost.next(forget)
        type(loginAgain, R.id.editTextPhone, "0812345678")
        type(loginAgain, R.id.editTextPassword, "fresh1")
        loginAgain.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(ProfileActivity::class.java, AppHost.next(loginAgain).javaClass)
    }

    @Test
    fun unknownPhoneStaysOnThePhoneStepAndWrongCodeChangesNothing() {
        AppHost.freshBackend()
        val forget = Robolectric.buildActivity(ForgetPassword::class.java).setup().get()
        // A blank phone fails on the field itself, with the phone_required string as its error.
        askCode(forget, " ")
        assertEquals(forget.getString(R.string.phone_required), forget.findViewById<EditText>(R.id.editTextPhone).error)
        askCode(forget, "0800000000")
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Phone number not found" })
        var steps = 0
        // The predicate turns true on its 81st call. That gives the screen time to move to the
        // wrong step before its fields are checked.
        AppHost.runUntil { ++steps > 80 }
        assertTrue(forget.findViewById<View>(R.id.textInputLayoutPhone).isShown)
        assertFalse(forget.findViewById<View>(R.id.textInputLayoutCode).isShown)
        assertFalse(forget.findViewById<View>(R.id.root_frmView).isShown)

        askCode(forget, "0812345678")
        assertTrue(AppHost.runUntil { forget.findViewById<View>(R.id.textInputLayoutCode).isShown })
        // Empty fields are checked in order, first the code and then the new password, each with
        // its own field error.
        forget.findViewById<View>(R.id.btnsubmit).performClick()
        assertEquals("ResetCode required", forget.findViewById<EditText>(R.id.editTextCode).error)
        type(forget, R.id.editTextCode, "x")
        forget.findViewById<View>(R.id.btnsubmit).performClick()
        assertEquals("New password required", forget.findViewById<EditText>(R.id.editTextPassword).error)
        type(forget, R.id.editTextPassword, "fresh1")
        forget.findViewById<View>(R.id.btnsubmit).performClick()
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Wrong or expired reset code" })
        // The wrong code leaves the stored password at secret1.
        assertEquals("secret1", AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001").get("password").asString)
    }

    private fun askCode(forget: Activity, phone: String) {
        type(forget, R.id.editTextPhone, phone)
        forget.findViewById<View>(R.id.btnsubmit).performClick()
    }

    /**
     * Sets text by id on any TextView, EditText included.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)
}
