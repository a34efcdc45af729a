/*
 * Tests the account page inside the menu, each test starting from accountPage. It covers the
 * summary, help and profile tabs, leaving before a reply, members without payments, coupon success
 * and each coupon error, an unpaid QR top-up that times out, and logout back to a guest session.
 * Some tests hold the backend state lock so that a reply arrives only after the page is gone.
 */
package com.elbedex.tv.leanback.ui.account

import android.app.Application
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.account.AccountScreens.accountPage
import com.elbedex.tv.leanback.ui.account.AccountScreens.member
import com.elbedex.tv.leanback.ui.activity.SplashActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FragmentAccountTest {

    @Test
    fun accountPageShowsSummaryHelpAndSwitchesProfile() {
        val menu = accountPage()
        val shown = AppHost.texts(menu)
        // Passing the shown list as the message prints every text when one of them is missing.
        assertTrue(shown.toString(), shown.containsAll(listOf("0812345678", "Premium", "120 Points", "1", "50 Points")))
        // With the seeded member the agent block stays hidden; the payments test below covers the
        // other case.
        assertFalse(menu.findViewById<View>(R.id.agent_ln).isShown)
        menu.findViewById<View>(R.id.tab_help).performClick()
        assertTrue(menu.findViewById<View>(R.id.helpContainer).isShown && !menu.findViewById<View>(R.id.infoContainer).isShown)
        menu.findViewById<View>(R.id.tab_profiles).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingThePageBeforeItsSummaryArrives() {
        val menu = accountPage()
        synchronized(AppHost.backend.state()) { // the server answers once the user has moved on
            MenuScreens.row(menu, R.id.cllProfile) // the page asks for its summary again
            MenuScreens.row(menu, R.id.cllSetting)
        }
        AppHost.runUntil(1000) { false } // its reply lands after the page is gone
        MenuScreens.waitFor(menu, "Sound and language")
    }

    @Test
    fun memberWithoutPaymentsSeesTheAgentInsteadOfTopUp() {
        // prepare runs before login, so the page is first built with payments off.
        val menu = accountPage { member().addProperty("allow_payment", 0) }
        assertTrue(AppHost.runUntil { menu.findViewById<View>(R.id.agent_ln).isShown })
        assertFalse(menu.findViewById<View>(R.id.topup).isShown || menu.findViewById<View>(R.id.change_pack).isShown)
        assertTrue("support@elbedex.example" in AppHost.texts(menu))
    }

    private fun coupon(menu: MenuActivity, code: String) {
        menu.findViewById<EditText>(R.id.edit_coupon).setText(code)
        menu.findViewById<View>(R.id.submit_coupon).performClick()
    }

    @Test
    fun validCouponExtendsThePackage() {
        val menu = accountPage()
        // Read before the coupon so that the extension can be checked as an exact difference.
        val expire = member().get("package_expire").asLong
        coupon(menu, "WELCOME30")
        assertTrue(AppHost.runUntil { "success" in AppHost.texts(menu) })
        // WELCOME30 adds 30 days in seconds, 30 * 86400 = 2,592,000, and switches the package to
        // id 2.
        assertEquals(expire + 30 * 86400L, member().get("package_expire").asLong)
        assertEquals(2, member().get("package_id").asInt)
    }

    @Test
    fun eachCouponErrorShowsItsMessage() {
        val menu = accountPage()
        // A blank code is refused at the field with the required-coupon error.
        coupon(menu, " ")
        assertEquals(menu.getString(R.string.Serial_C_required), menu.findViewById<EditText>(R.id.edit_coupon).error)
        // Each code is sent in turn on the same page, and the code is passed as the assertion
        // message so a failure names it.
        mapOf(
            "NOPE" to "Invalid Coupon Code!", "BASIC30" to "Coupon does not match your current package!",
            "LEGACY30" to "Coupon is not for this package!", "OLD2020" to "Coupon has expired!",
            "USED1" to "Coupon has already been used!"
        ).forEach { (code, message) ->
            coupon(menu, code)
            assertTrue(code, AppHost.runUntil { message in AppHost.texts(menu) })
        }
    }

    @Test
    fun unpaidQrTopUpWaitsThenTimesOut() {
        val menu = accountPage()
        menu.findViewById<View>(R.id.topup).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.topup_100).performClick()
        val status = dialog.findViewById<TextView>(R.id.txn_status)
        assertTrue(AppHost.runUntil { status.text == "Waiting for deposit" })
        // single() fails unless choosing 100 created exactly one payment.
        val payment = AppHost.backend.state().getAsJsonArray("payments").single().asJsonObject
        assertEquals(100, payment.get("amount").asInt)
        // The QR web view loads a page whose path ends in the new transaction id.
        assertTrue(shadowOf(dialog.findViewById<WebView>(R.id.qr_webview)).lastLoadedUrl.endsWith("/pay/" + payment.get("txn_id").asInt))
        // 24 polls of 10 s cover 240 s with the payment still unpaid, and the status must not
        // change.
        repeat(24) { // polled every 10 s, unpaid
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            AppHost.runUntil(100) { false }
        }
        assertEquals("Waiting for deposit", status.text)
        // At 300 s in all, the dialog shows Time Out and 00:00 while the backend record stays
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(AppHost.texts(dialog.window!!.decorView).containsAll(listOf("Time Out", "00:00")))
        assertTrue(dialog.findViewById<View>(R.id.qr_error).isShown)
        assertEquals("pending", payment.get("txn_status").asString)
    }

    @Test
    fun logOutClearsTheSessionAndStartsAgainAsGuest() {
        val menu = accountPage()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A fixed ANDROID_ID lets the guest session created after logout be found by its
        // device_id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        menu.findViewById<View>(R.id.tab_logout).performClick()
        // Cancel only closes the dialog; logout is then confirmed in a second dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        menu.findViewById<View>(R.id.tab_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        // Confirming removes the stored session id from the shared preferences file.
        assertNull(app.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE).getString(KEY_SESSIONID, null))
        // Logout leads to the splash screen, which in turn opens the menu again.
        val splash = AppHost.next(menu)
        assertTrue(splash is SplashActivity)
        assertTrue(AppHost.next(splash) is MenuActivity)
        assertTrue(AppHost.backend.state().getAsJsonObject("sessions").entrySet()
            .any { it.value.asJsonObject.get("device_id")?.asString == "a1b2c3d4e5f60718" })
    }
}
