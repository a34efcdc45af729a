/*
 * Tests the 18+ PIN from both the activity and the fragment. Both refuse wrong input and, on
 * success, set the static MenuActivity.showSpecialMov, which the menu reads to show its 18+ row.
 */
package com.elbedex.tv.leanback.ui.account.fragment

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.account.PinViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The 18+ PIN (1111) of PinViewActivity and FragmentSpe_pin. */
@RunWith(RobolectricTestRunner::class)
class FragmentSpe_pinTest {
    /**
     * The flag is static and outlives each test, so it is reset after every one.
     */
    @After
    fun lock() { MenuActivity.showSpecialMov = false }

    /**
     * Types a PIN and presses confirm, then returns the field so the caller can read its error.
     */
    private fun type(screen: android.app.Activity, pin: String): EditText =
        screen.findViewById<EditText>(R.id.pin_spacial).also {
            it.setText(pin)
            screen.findViewById<View>(R.id.buttonConfirmPin).performClick()
        }

    @Test
    fun pinViewUnlocksTheEighteenPlusRowOfTheMenu() {
        // Set explicitly so the test does not depend on an earlier one.
        MenuActivity.showSpecialMov = false
        val menu = MenuScreens.member()
        val pin = Robolectric.buildActivity(PinViewActivity::class.java).setup().get()
        assertEquals(pin.getString(R.string.pincode_wrong), type(pin, "1234").error)
        assertEquals("Pin Code Not Correct", ShadowToast.getTextOfLatestToast())
        // A wrong PIN must neither close the screen nor set the flag.
        assertFalse(pin.isFinishing || MenuActivity.showSpecialMov)
        type(pin, "1111")
        assertEquals("SpecialPage open", ShadowToast.getTextOfLatestToast())
        assertTrue(pin.isFinishing)
        // back in the menu, its 18+ row shows once the menu opens again
        MenuScreens.row(menu, R.id.cllSetting)
        menu.findViewById<View>(R.id.SoLang).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertTrue(AppHost.runUntil { menu.findViewById<View>(R.id.cllSpacial).isShown })
    }

    @Test
    fun fragmentPinRefusesEmptyAndWrongPins() {
        MenuActivity.showSpecialMov = false
        val screen = host(FragmentSpe_pin.newInstance())
        // An empty PIN gives its own toast rather than the field error.
        type(screen, "")
        assertEquals("Please Enter Pin", ShadowToast.getTextOfLatestToast())
        assertEquals(screen.getString(R.string.pincode_wrong), type(screen, "0000").error)
        assertFalse(MenuActivity.showSpecialMov)
        type(screen, "1111")
        assertEquals("SpecialPage open", ShadowToast.getTextOfLatestToast())
        assertTrue(MenuActivity.showSpecialMov)
    }
}
