/*
 * Checks the screens a signed-in member reaches: the user line and the package line of
 * MainActivity, and the exit confirmations of MainActivity and HomeActivity. The package line's
 * text and colour depend on the days left before package expiry. signIn logs in through LoginApi
 * and stores the session under the key the screens read, so each test resets the backend first and
 * signs in before building an activity.
 */
package com.elbedex.tv.leanback.ui.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.page.HomeActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.user.login.api.LoginApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** A member's session stored as the login screen stores it. */
    private fun signIn() {
        // execute() runs the call synchronously, and the double !! makes a failed or empty login
        // fail the test at once.
        val session = LoginApi.Login.loginCallback.userLogin("0812345678", "secret1").execute().body()!!.data!!.session_id
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
            .edit().putString(KEY_SESSIONID, session).commit()
    }

    @Test
    fun mainShowsUserAndDaysLeftInColourAndAsksBeforeExit() {
        val member = AppHost.freshBackend().state().getAsJsonObject("users").getAsJsonObject("1001")
        signIn()
        val now = System.currentTimeMillis() / 1000
        // Each pass writes a new expiry into the same user record and builds a fresh MainActivity
        // to read it.
        for ((days, colour) in listOf(30 to Color.WHITE, 5 to Color.GREEN, 2 to Color.YELLOW, 0 to Color.RED)) {
            // The expiry is set one minute short of whole days, so for 5 the test expects "(5
            // days)" although less than five full days remain. For 0 the expiry already lies in
            // the past and the Premium label is dropped.
            member.addProperty("package_expire", now + days * 86400L - 60)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val packed = main.findViewById<TextView>(R.id.packed)
            assertTrue(AppHost.runUntil { packed.text.isNotEmpty() })
            assertEquals(" User : 0812345678", main.findViewById<TextView>(R.id.user).text)
            assertEquals(" Package : ${if (days > 0) "Premium" else ""} ($days days)", packed.text)
            assertEquals(colour, packed.currentTextColor)
            if (days == 0) {
                // Only the last, expired pass exercises exit; the earlier activities are left
                // open.
                main.onBackPressed()
                ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
                assertTrue(AppHost.runUntil { main.isFinishing })
            }
        }
    }

    @Test
    fun homeAsksBeforeExit() {
        AppHost.freshBackend()
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onBackPressed()
        // HomeActivity's dialog uses its own cancel and ok views, not AlertDialog buttons.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertTrue(!home.isFinishing)
        home.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        assertTrue(home.isFinishing)
    }
}
