/*
 * Seeds an unverified OTP for a new phone number, then drives the confirm screen. A wrong code
 * shows the error text. The right code marks the OTP verified and opens login with an empty
 * password field, where typing the member's password leads to the profile list.
 */
package com.elbedex.tv.leanback.ui.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmOtpTest {

    @Test
    fun wrongThenRightOtpOpensLoginWhereTheMemberLogsIn() {
        val otps = AppHost.freshBackend().state().getAsJsonObject("otps")
        otps.add("0898765432", JsonObject().apply {
            // The expiry is in seconds: now divided by 1000, plus 600, so the code is valid for
            // ten minutes.
            addProperty("code", "246810"); addProperty("expires", System.currentTimeMillis() / 1000 + 600); addProperty("verified", false)
        })
        // The password rides in the extras, yet the login screen opened later must not show it.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ConfirmOtp::class.java)
            .putExtra("USER_MODE", "member").putExtra("password", "secret2")
            .putExtra("user_id", "1002").putExtra("phone_number", "0898765432")
        val confirm = Robolectric.buildActivity(ConfirmOtp::class.java, intent).setup().get()
        assertEquals("OTP SMS is sent to your phone number 0898765432", confirm.findViewById<TextView>(R.id.txtNum).text.toString())

        confirm.findViewById<EditText>(R.id.otp_Code).setText("135790")
        confirm.findViewById<View>(R.id.submit_Otp).performClick()
        val error = confirm.findViewById<TextView>(R.id.txtErrOtp)
        assertTrue(AppHost.runUntil { error.isShown && error.text.toString() == "OTP code incorrect" })

        confirm.findViewById<EditText>(R.id.otp_Code).setText("246810")
        confirm.findViewById<View>(R.id.submit_Otp).performClick()
        // next returns the screen started from confirm, so its class shows where the right code
        // leads.
        val login = AppHost.next(confirm)
        assertEquals(LoginActivity::class.java, login.javaClass)
        // The same otps object is read again; the backend must have set its verified flag in
        // place.
        assertTrue(otps.getAsJsonObject("0898765432").get("verified").asBoolean)
        assertEquals("", login.findViewById<EditText>(R.id.editTextPassword).text.toString()) // no password kept
        login.findViewById<EditText>(R.id.editTextPassword).setText("secret2")
        login.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(ProfileActivity::class.java, AppHost.next(login).javaClass)
    }
}
