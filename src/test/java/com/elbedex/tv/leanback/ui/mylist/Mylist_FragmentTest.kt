package com.elbedex.tv.leanback.ui.mylist

import android.view.KeyEvent
import android.view.View
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Mylist_FragmentTest {
    @Test
    fun favouritesShowByTypeAndChannelsOpenTheirPlayer() {
        // a favourite series beside data.json's favourite film 102 and channel 702
        val menu = MenuScreens.row(MenuScreens.member { it.getAsJsonObject("favourites").getAsJsonArray("titles").add("201") }, R.id.cllMylist)
        MenuScreens.waitFor(menu, "Movies", "Series", "Night Harbor")
        assertFalse("River Town" in AppHost.texts(menu))
        menu.findViewById<View>(R.id.series).performClick()
        MenuScreens.waitFor(menu, "River Town")
        assertFalse("Night Harbor" in AppHost.texts(menu))
        menu.findViewById<View>(R.id.tv).performClick()
        MenuScreens.waitFor(menu, "Sport One")
        AppHost.click(menu, "Sport One")
        val player = AppHost.started(menu)
        assertEquals(PlayerTVTest::class.java.name, player.component!!.className)
        assertEquals("702", player.getStringExtra("channel_id"))

        val page = Robolectric.buildActivity(MylistMainActivity::class.java).setup().get()
        MenuScreens.waitFor(page, "Night Harbor")
        // LEFT on a row: no menu here, and no crash
        page.findViewById<View>(R.id.movie).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertFalse(page.isFinishing)
    }

    @Test
    fun favouritesAnsweredAfterLeavingAndPageRecreated() {
        val menu = MenuScreens.member()
        // the user goes Home, or the app to the background, before the favourites come
        synchronized(AppHost.backend.state()) {
            MenuScreens.row(menu, R.id.cllMylist)
            MenuScreens.row(menu, R.id.cllHomeView)
        }
        MenuScreens.waitFor(menu, "Content Providers")
        synchronized(AppHost.backend.state()) {
            MenuScreens.row(menu, R.id.cllMylist)
            MenuScreens.controller.pause().stop()
        }
        AppHost.runUntil(1000) { false }
        MenuScreens.controller.start().resume()
        MenuScreens.waitFor(menu, "Night Harbor")
        // the list goes with My list when the user moves on
        MenuScreens.row(menu, R.id.cllHomeView)
        assertFalse(menu.supportFragmentManager.fragments.any { it is FavoritFragment })

        // My list's own screen recreated by the system; LEFT on a row still does nothing
        val page = Robolectric.buildActivity(MylistMainActivity::class.java).setup()
        MenuScreens.waitFor(page.get(), "Night Harbor")
        page.recreate()
        MenuScreens.waitFor(page.get(), "Night Harbor")
        page.get().findViewById<View>(R.id.movie).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertFalse(page.get().isFinishing)
    }
}
