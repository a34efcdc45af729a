package com.elbedex.tv.leanback.ui.page.vod

import com.elbedex.tv.leanback.AppHost

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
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
        assertEquals(LoginActivity::class.java.name, AppHost.started(menu).component!!.className)
        AppHost.click(menu, "Elbe News")
        val player = AppHost.started(menu)
        assertEquals(PlayerTVTest::class.java.name, player.component!!.className)
        assertEquals("701", player.getStringExtra("channel_id"))
    }
}
