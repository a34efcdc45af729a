/*
 * Tests the live sport row of the menu. A member picking a scheduled match starts the TV player
 * with that channel and a schedule status, while a guest is sent to login. A schedule answered
 * while the menu is stopped still shows once the menu resumes, and it goes away with the sport
 * page.
 */
package com.elbedex.tv.leanback.ui.sport

import com.elbedex.tv.leanback.AppHost

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SportFragmentTest {
    @Test
    fun scheduleOpensItsChannelForMembersAndLoginForGuests() {
        val member = MenuScreens.row(MenuScreens.member(), R.id.cllLiveSportView)
        // tomorrow's match (the others may have ended by the time this runs)
        MenuScreens.waitFor(member, "La Liga", "Whites", "Stripes")
        AppHost.click(member, "Whites")
        // The started intent is only read, not launched, so just its class and two string extras
        // are checked.
        val player = AppHost.started(member)
        assertEquals(PlayerTVTest::class.java.name, player.component!!.className)
        assertEquals(listOf("702", "schedule"), listOf("channel_id", "status_id").map { player.getStringExtra(it) })

        val guest = MenuScreens.row(MenuScreens.guest(), R.id.cllLiveSportView)
        MenuScreens.waitFor(guest, "Whites")
        AppHost.click(guest, "Whites")
        assertEquals(LoginActivity::class.java.name, AppHost.started(guest).component!!.className)
    }

    @Test
    fun scheduleAnsweredWhileTheAppIsInTheBackground() {
        val menu = MenuScreens.member()
        // The backend's reply waits on this lock until the menu has paused and stopped.
        synchronized(AppHost.backend.state()) {
            MenuScreens.row(menu, R.id.cllLiveSportView)
            MenuScreens.controller.pause().stop()
        }
        AppHost.runUntil(1000) { false }
        MenuScreens.controller.start().resume()
        MenuScreens.waitFor(menu, "Whites")
        // the schedule goes with the sport page when the user moves on
        MenuScreens.row(menu, R.id.cllMovieView)
        // Opening the movie row must leave no SportList fragment in the menu.
        assertFalse(menu.supportFragmentManager.fragments.any { it is SportList })
    }
}
