/*
 * Tests the account activity opened with no extras. It checks that the fetched summary is cached
 * in shared preferences and shown, that coupon errors appear and that logout starts login on a
 * cleared task. It also checks that the true_money code dialog validates its input, reports server
 * errors, binds a new code to the member and shows a fresh result on each poll while the code is
 * pending.
 */
package com.elbedex.tv.leanback.ui.account

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.account.AccountScreens.accountPage
import com.elbedex.tv.leanback.ui.account.AccountScreens.member
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountViewActivityTest {

    /** Opened from the menu's session as the settings row opens it (no extras). */
    private fun open() = Robolectric.buildActivity(AccountViewActivity::class.java).setup().get()

    @Test
    fun summaryIsKeptForTheNextOpeningAndCouponApplies() {
        val menu = accountPage()
        AppHost.runUntil(1000) { false } // the page's second summary (onResume) lands before the change
        // The balance is changed only after the page has settled, so 999 can only come from the
        // summary that the next opening fetches.
        member().addProperty("balance", 999)
        val first = open()
        // The file is read through the menu's context; the activity writes to the same file, so
        // its cached balance is visible here.
        val prefs = menu.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        assertTrue(AppHost.runUntil { prefs.getString("balance", null) == "999" })
        // the page that asked shows the reply too
        assertEquals("999", first.findViewById<TextView>(R.id.txt_balance).text.toString())
        // A second opening checks the cached contact fields, then the package row that txt_name1
        // opens, which carries the updated balance.
        val account = open()
        assertTrue(AppHost.texts(account).containsAll(listOf("somchai@example.com", "0812345678", "SOMCHAI1")))
        account.findViewById<View>(R.id.txt_name1).performClick()
        assertTrue(AppHost.texts(account).containsAll(listOf("Premium", "999")))
        account.findViewById<EditText>(R.id.edit_coupon).setText("OLD2020")
        account.findViewById<View>(R.id.submit_coupon).performClick()
        assertTrue(AppHost.runUntil { "Coupon has expired!" in AppHost.texts(account) })

        // log out: the login screen starts on a cleared task, so back cannot return to the account
        account.findViewById<View>(R.id.txt_name2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        val login = shadowOf(account).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Masking keeps the check true whatever other flags the intent carries, as long as
        // CLEAR_TASK is among them.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun trueMoneyCodeIsUsedThenPolledWhilePending() {
        accountPage()
        val account = open()
        account.findViewById<View>(R.id.true_money).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val pin = dialog.findViewById<EditText>(R.id.pin_tm)
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        // Empty input is refused at the field with the required-serial error.
        assertEquals(account.getString(R.string.Serial_N_required), pin.error)
        pin.setText("123")
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        assertTrue(AppHost.runUntil { "Invalid TM Code!" in AppHost.texts(dialog.window!!.decorView) })
        // Seeding a code owned by member 1002 makes the backend treat it as already used by
        // someone else.
        AppHost.backend.state().getAsJsonObject("tm_codes").add("99999999999999", JsonObject().apply { addProperty("user_id", "1002") })
        pin.setText("99999999999999")
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        assertTrue(AppHost.runUntil { "TM Code already used!" in AppHost.texts(dialog.window!!.decorView) })
        // The backend does not know this code yet, so it takes it as pending and assigns it to the
        // current member, as the next assertion checks.
        pin.setText("12345678901234")
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        // Returns the snackbar text view only while it is visible with the pending text; otherwise
        // it returns null.
        val pending = { dialog.findViewById<TextView>(R.id.snackbar_text)?.takeIf { it.isShown && it.text == "Pending..." } }
        assertTrue(AppHost.runUntil { pending() != null })
        assertEquals("1001", AppHost.backend.state().getAsJsonObject("tm_codes").getAsJsonObject("12345678901234").get("user_id").asString)
        // Kept so that a later snackbar can be told apart by identity.
        val first = pending()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // checked again while pending
        // A different view instance shows that a new poll result was displayed and that the old
        // snackbar did not simply stay on screen.
        assertTrue(AppHost.runUntil { pending().let { it != null && it !== first } })
    }
}
