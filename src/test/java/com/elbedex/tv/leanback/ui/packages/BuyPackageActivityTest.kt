/*
 * Tests buying a package from the account page against the fake backend. buy() opens the package
 * list, waits for its three cards, clicks the buy button on the card showing the given name, and
 * confirms with the dialog's Yes. One test checks that a purchase paid from the balance changes
 * the member's stored balance and package. The other checks that a package costing more than the
 * balance opens a QR dialog whose payment record asks for the difference, and that once the QR is
 * closed a later successful payment no longer reaches the screen.
 */
package com.elbedex.tv.leanback.ui.packages

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.account.AccountScreens.accountPage
import com.elbedex.tv.leanback.ui.account.AccountScreens.member
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuyPackageActivityTest {

    /** The account page's change-package button, then the package's buy button and the dialog's Yes. */
    private fun buy(name: String): BuyPackageActivity {
        val menu = accountPage()
        menu.findViewById<View>(R.id.change_pack).performClick()
        val packages = AppHost.next(menu) as BuyPackageActivity
        val list = packages.findViewById<ViewGroup>(R.id.recyclerPackage_type)
        // The warning check and the card lookup below read the list, so the test waits until all
        // three cards are bound; single() fails if no card, or more than one, carries the name.
        assertTrue(AppHost.runUntil { list.childCount == 3 })
        assertTrue(packages.findViewById<View>(R.id.txt_packagetype_warning).isShown)
        val card = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.PackageName).text == name }
        card.findViewById<View>(R.id.buy_package).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return packages
    }

    @Test
    fun buysAPackageFromTheBalance() {
        val packages = buy("Sport Week")
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == packages.getString(R.string.buyPackage_success) })
        // These values are read from the backend's member record rather than from the screen, so
        // they check what the server stored.
        assertEquals(21, member().get("balance").asInt)
        assertEquals(3, member().get("package_id").asInt)
    }

    @Test
    fun notEnoughPointsOpensTheQrForTheDifference() {
        val packages = buy("Premium")
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Not enough points in your balance, please top up" })
        val qr = ShadowDialog.getLatestDialog()
        val status = qr.findViewById<TextView>(R.id.txn_status)
        assertTrue(AppHost.runUntil { status.text == "Waiting for deposit" })
        val payment = AppHost.backend.state().getAsJsonArray("payments").single().asJsonObject
        // The payment record holds the amount and package the top-up is for, and the balance is
        // still unchanged because nothing has been paid yet.
        assertEquals(179, payment.get("amount").asInt)
        assertEquals(2, payment.get("package_id").asInt)
        assertEquals(120, member().get("balance").asInt)

        // the QR closed with its back button: the screen stops asking about the payment
        qr.findViewById<View>(R.id.topup_back).performClick()
        AppHost.runUntil(1000) { false } // a check already on its way lands first
        payment.addProperty("txn_status", "success")
        // Advances the main looper's clock by ten seconds so that any repeating status check would
        // run against the payment, which is now successful; the toast assertion then shows that
        // none of them reached the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        AppHost.runUntil(1000) { false }
        assertNotEquals("Payment Success!", ShadowToast.getTextOfLatestToast())
        assertFalse(packages.isFinishing)
    }
}
