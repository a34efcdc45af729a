/*
 * Exercises the menu's content sections, and several pages hosted outside the menu, against the
 * fake backend. As a guest, a film opens its detail screen with its id, a paid channel sends the
 * guest to log in, and a free channel starts the player with its channel id. As a member, the test
 * visits Home and each section and recreates the menu after every visit. It also adds pages the
 * menu does not show to plain activities, recreates them, and lets answers arrive after a page has
 * closed or been replaced.
 */
package com.elbedex.tv.leanback.ui.page.vod

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.BackgroundManager
import com.elbedex.tv.leanback.AppHost

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.kids.KidsFragment
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.page.SampleFragmentTV
import com.elbedex.tv.leanback.ui.page.SportFragmentOld
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.slider.SliderFragment
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SampleFragmentTest {
    @Test
    fun sectionsShowCategoryRowsAndGuestsMustLogInForPaidChannels() {
        val menu = MenuScreens.guest()
        MenuScreens.row(menu, R.id.cllMovieView)
        MenuScreens.waitFor(menu, "Action", "Drama", "The Long Road", "Night Harbor")
        AppHost.click(menu, "Night Harbor")
        val detail = AppHost.started(menu)
        assertEquals(DetailViewActivity::class.java.name, detail.component!!.className)
        assertEquals("102", detail.getStringExtra("TITLE_ID_KEY"))

        MenuScreens.row(menu, R.id.cllLiveView)
        MenuScreens.waitFor(menu, "News", "Elbe News", "Sport", "Sport One")
        AppHost.click(menu, "Sport One")
        // Sport One sends a guest to log in while Elbe News plays; each click is checked through
        // the intent of the activity it starts.
        assertEquals(LoginActivity::class.java.name, AppHost.started(menu).component!!.className)
        AppHost.click(menu, "Elbe News")
        val player = AppHost.started(menu)
        assertEquals(PlayerTVTest::class.java.name, player.component!!.className)
        assertEquals("701", player.getStringExtra("channel_id"))
    }

    @Test
    fun everySectionSurvivesTheMenuBeingRecreated() {
        var menu = MenuScreens.member()
        // Home and each section as loaded; the system recreates the menu (a configuration change)
        // and it comes back on Home
        val visits = listOf(null to null, R.id.cllMovieView to "Night Harbor", R.id.cllElbeDexView to "River Town",
            R.id.cllRerunView to "Elbe News", R.id.cllLiveSportView to "Whites", R.id.cllMylist to "Night Harbor")
        // Each pair is a section row to click and a text that shows the section loaded; the first
        // pair, with both values null, recreates the menu straight from Home.
        for ((row, shown) in visits) {
            row?.let { MenuScreens.row(menu, it) }
            shown?.let { MenuScreens.waitFor(menu, it) }
            // recreate() returns a new activity instance, so menu must be reassigned, or later
            // clicks would go to the destroyed one; every visit must then land back on Home.
            menu = MenuScreens.controller.recreate().get()
            MenuScreens.waitFor(menu, "Content Providers")
        }
    }

    /** The background a host shares with its pages, as the menu sets it up. */
    private fun background(host: FragmentActivity) = BackgroundManager.getInstance(host).apply { attach(host.window) }

    @Test
    fun pagesOutsideTheMenuSurviveRecreateAndLateReplies() {
        MenuScreens.member()
        // Live TV, sport highlights, Kids and the slider, which the menu does not show, each in a
        // plain activity that the system recreates
        val pages = listOf<(FragmentActivity) -> Fragment>({ SampleFragmentTV("livetv", background(it)) },
            { SportFragmentOld(MenuActivity.sessionId, background(it)) }, { KidsFragment("kids", background(it)) },
            { SliderFragment(MenuActivity.sessionId) })
        // Each page gets its own host, which is recreated after a short run while the fragment is
        // still attached.
        for (page in pages) {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page(host.get())).commitNow()
            // A predicate that is never true makes runUntil simply run the looper for the given
            // time, so requests can be sent and answered.
            AppHost.runUntil(300) { false }
            host.recreate()
            AppHost.runUntil(300) { false }
        }
        // no match on the sport schedule, and the page closed before that answer comes
        AppHost.backend.state().add("sport_schedule", JsonArray())
        val sport = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Inside the backend state's monitor, the sport page is added and its host is destroyed,
        // so the schedule reply can arrive only after the page is gone.
        synchronized(AppHost.backend.state()) {
            sport.get().supportFragmentManager.beginTransaction().add(android.R.id.content, pages[1](sport.get())).commitNow()
            sport.pause().stop().destroy()
        }
        AppHost.runUntil(1000) { false }
        // Kids left before the server answers that the session has expired
        val session = MenuActivity.sessionId
        // The shared static session is replaced while Kids loads and is put back at the end,
        // because the other pages read MenuActivity.sessionId.
        MenuActivity.sessionId = "expired"
        val kids = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        synchronized(AppHost.backend.state()) {
            kids.supportFragmentManager.beginTransaction().add(android.R.id.content, pages[2](kids)).commitNow()
            // Replacing Kids with an empty Fragment removes it before the session answer comes.
            kids.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).commitNow()
        }
        AppHost.runUntil(1000) { false }
        MenuActivity.sessionId = session
    }
}
