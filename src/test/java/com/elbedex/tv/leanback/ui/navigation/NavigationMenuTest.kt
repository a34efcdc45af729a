/*
 * Hosts a NavigationMenu fragment in a bare FragmentActivity, records what its two listeners
 * report, and drives it with real key events sent to whichever view holds focus. For the Settings
 * entry and then the account entry, it chooses the entry, closes the menu with RIGHT, reopens it
 * and checks that focus came back to that entry. It then chooses the entry again, so the recorded
 * events must show the entry name and a collapse, twice.
 */
package com.elbedex.tv.leanback.ui.navigation

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ilnterface.FragmentChangeListener
import com.elbedex.tv.leanback.ilnterface.NavigationStateListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationMenuTest {

    /** The side menu, set up as its host page does, reopened after Settings or the account was chosen. */
    @Test
    fun reopenedMenuFocusesTheEntryLastChosen() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val nav = NavigationMenu()
        // Both listeners append to this one list, so the assertion checks switches and collapses
        // in their combined order; it is cleared after each entry so the two rounds do not mix.
        val events = mutableListOf<String?>()
        nav.setFragmentChangeListener(object : FragmentChangeListener {
            override fun switchFragment(fragmentName: String?) { events += fragmentName }
        })
        nav.setNavigationStateListener(object : NavigationStateListener {
            override fun onStateChanged(expanded: Boolean, lastSelected: String?) { events += "expanded=$expanded" }
        })
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, nav).commitNow()
        // laid out first, as between two presses on a device
        fun press(key: Int) = shadowOf(Looper.getMainLooper()).idle().let {
            host.window.decorView.findFocus()!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key)) }
        nav.openNav()
        for ((entry, name) in listOf(R.id.bSetting to "settings", R.id.bUser to "UserInfo")) {
            host.findViewById<View>(entry).requestFocus()
            press(KeyEvent.KEYCODE_DPAD_CENTER)
            press(KeyEvent.KEYCODE_DPAD_RIGHT)
            nav.openNav()
            assertEquals(entry, host.window.decorView.findFocus()?.id)
            press(KeyEvent.KEYCODE_DPAD_CENTER)
            press(KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals(listOf(name, "expanded=false", name, "expanded=false"), events)
            events.clear()
        }
    }
}
