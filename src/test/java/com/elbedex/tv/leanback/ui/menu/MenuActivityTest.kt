/*
 * Tests the left menu and the home rows, both as a guest and as a member, each set up through
 * MenuScreens. It covers which entries and rows appear, the icon tint of the selected entry,
 * navigation to search, login, settings and the 18+ section, and card binding. MenuScreens.rows
 * returns the header names of the home rows, and MenuScreens.row selects a menu entry by view id.
 * The static showSpecialMov flag is reset around the PIN test because it outlives each activity.
 */
package com.elbedex.tv.leanback.ui.menu

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ListRow
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.DataHome
import com.elbedex.tv.leanback.model.DataStudios
import com.elbedex.tv.leanback.ui.menu.widget.LeftMenuView
import com.elbedex.tv.leanback.ui.page.PageHome
import com.elbedex.tv.leanback.ui.page.Pagetest
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.elbedex.tv.leanback.ui.search.SearchActivity
import com.elbedex.tv.leanback.ui.setting.FragmentSetting
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {
    /**
     * The expected home row headers in order; the first, empty header is the slider row, which
     * row("") finds below.
     */
    private val homeRows = listOf("", "Content Providers", "Action", "Drama", "Thai Series", "Documentary", "Cartoons")

    @Test
    fun guestMenuOffersLoginAndOpensItsSections() {
        val menu = MenuScreens.guest()
        val texts = AppHost.texts(menu)
        assertTrue(texts.containsAll(listOf("Guest User", "Log In", "Movies", "My List")))
        // Guests get neither the settings entry nor the special entry.
        assertFalse("Settings" in texts || "Special" in texts)
        // Home rows arrive asynchronously, so the count is awaited before the list is compared.
        AppHost.runUntil { MenuScreens.rows(menu).size == homeRows.size }
        assertEquals(homeRows, MenuScreens.rows(menu))
        MenuScreens.row(menu, R.id.cllSeriseView)
        MenuScreens.waitFor(menu, "Thai Series", "River Town")
        // collapsed, only the selected row's icon is tinted, also when the host sets the row itself
        menu.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        fun tint(id: Int) = menu.findViewById<ImageView>(id).imageTintList?.defaultColor
        val focus = menu.getColor(R.color.color_focus)
        assertEquals(focus, tint(R.id.civSeries))
        menu.findViewById<LeftMenuView>(R.id.rlLeftMenu).setupDefaultMenu(LeftMenuView.HOME_MENU)
        // After the host resets the menu to Home, Home takes the focus tint and Series goes back
        // to white, so a leftover tint would fail.
        assertEquals(listOf(focus, menu.getColor(R.color.colorWhite)), listOf(tint(R.id.civHome), tint(R.id.civSeries)))
        menu.findViewById<View>(R.id.cllSearchView).performClick()
        assertEquals(SearchActivity::class.java.name, AppHost.started(menu).component!!.className)
        menu.findViewById<View>(R.id.cllProfile).performClick()
        // For a guest the profile entry opens login.
        assertEquals(LoginActivity::class.java.name, AppHost.started(menu).component!!.className)
    }

    @Test
    fun memberHomeKeepsItsPrivateRowWhenTheRecentRowComes() {
        val menu = MenuScreens.member()
        val rows = homeRows + "My List"
        // The comparison is sorted because the member's private row may land at any position.
        AppHost.runUntil(5000) { MenuScreens.rows(menu).sorted() == rows.sorted() }
        assertEquals(rows.sorted(), MenuScreens.rows(menu).sorted())
        // the member watches River Town and comes back to Home
        AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001").getAsJsonObject("history").add("c7e1a0201", JsonObject().apply {
            addProperty("title_id", "201"); addProperty("content_hash", "c7e1a0201")
            addProperty("position", 600); addProperty("duration", 2700); addProperty("time", System.currentTimeMillis() / 1000)
        })
        // Pausing and resuming the menu's controller makes Home load its rows again, now including
        // the new history.
        MenuScreens.controller.pause().resume()
        AppHost.runUntil(3000) { "Continue Watching" in MenuScreens.rows(menu) }
        assertEquals((rows + "Continue Watching").sorted(), MenuScreens.rows(menu).sorted())
        AppHost.click(menu, "Play")
        // The first "Play" found on screen starts title 101.
        assertEquals("101", AppHost.started(menu).getStringExtra("TITLE_ID_KEY"))
    }

    @Test
    fun memberMenuShowsAccountAndSettingsRowShowsSettingsNotExit() {
        val menu = MenuScreens.member()
        MenuScreens.waitFor(menu, "0812345678", "Somchai")
        // The remaining-time line is the time_left string followed by a space and a value.
        assertTrue(AppHost.texts(menu).any { it.startsWith(menu.getString(R.string.time_left) + " ") })
        MenuScreens.row(menu, R.id.cllSetting)
        assertTrue(menu.supportFragmentManager.findFragmentById(R.id.browseFrameLayout) is FragmentSetting)
        MenuScreens.waitFor(menu, "Special PIN")
        // No dialog exists yet, so the one that appears after BACK comes from that key.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // BACK on the settings row raises the exit question instead of closing at once.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun eighteenPlusRowOnlyAfterItsPin() {
        // Starts with the section hidden, whatever an earlier test left.
        MenuActivity.showSpecialMov = false
        val menu = MenuScreens.member()
        val special = menu.findViewById<View>(R.id.cllSpacial)
        MenuScreens.row(menu, R.id.cllSetting)
        val pin = menu.findViewById<View>(R.id.sPin)
        pin.performClick()
        fun confirm(code: String) {
            menu.findViewById<EditText>(R.id.pin_spacial).setText(code)
            menu.findViewById<View>(R.id.buttonConfirmPin).performClick()
            // the user leaves the settings with LEFT, which opens the menu again
            pin.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
            // Runs for half a second so the toast and the menu update land before the checks.
            AppHost.runUntil(500) { false }
        }
        confirm("1234")
        assertEquals("Pin Code Not Correct", ShadowToast.getTextOfLatestToast())
        assertFalse(special.isShown)
        confirm("1111")
        assertEquals("SpecialPage open", ShadowToast.getTextOfLatestToast())
        assertTrue(special.isShown)
        assertTrue(PageHome.showSpecialMov && Pagetest.showSpecialMov) // one flag under its three names
        // A single child means the entry toggles added nothing extra to the left menu.
        assertEquals(1, menu.findViewById<ViewGroup>(R.id.rlLeftMenu).childCount) // the menu's rows, not duplicated by the toggles
        special.performClick()
        MenuScreens.waitFor(menu, "Late Night", "Late Show")
        AppHost.click(menu, "Late Show")
        val play = AppHost.started(menu)
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // The special title plays its own content hash.
        assertEquals("c7e1a0501", play.getStringExtra("URI_LINK_KEY"))
        // Reset so later tests in the same process start with the section hidden.
        MenuActivity.showSpecialMov = false
    }

    @Test
    fun homeSliderAndStudioCardsShowOnlyTheirOwnItemsFactsWhenRecycled() {
        val menu = MenuScreens.guest()
        // The language preference is set to Thai before the cards are bound, so the description
        // comes out in its Thai form.
        menu.getSharedPreferences("Setting_Lang", Context.MODE_PRIVATE).edit().putString("My_Lang", "th").commit()
        AppHost.runUntil { MenuScreens.rows(menu).size == homeRows.size }
        val rows = (menu.supportFragmentManager.findFragmentById(R.id.browseFrameLayout) as RowsSupportFragment).adapter
        // Finds a row's item adapter by its header name; first throws if no row has that name.
        val row = { name: String -> (0 until rows.size()).map { rows.get(it) as ListRow }.first { it.headerItem.name == name }.adapter }
        val slider = row("")
        val first = slider.get(0) as DataHome
        val presenter = slider.getPresenter(first)
        // One holder is created and bound twice, so each bind must set every tag's visibility
        // rather than keep the previous one.
        val card = presenter.onCreateViewHolder(menu.window.decorView as ViewGroup)
        val shown = { id: Int -> card.view.findViewById<View>(id).visibility == View.VISIBLE }
        presenter.onBindViewHolder(card, first.copy(title_country = ""))
        assertEquals("ออริจินัลใหม่จาก ElbeDex", card.view.findViewById<TextView>(R.id.txtheaddesc).text.toString())
        // The empty country hides its tag while the first item's other facts stay visible.
        assertEquals(listOf(false, true, true, true), listOf(R.id.slider_country, R.id.slider_tag_thaidub, R.id.slider_tag_thaisub, R.id.slider_imageStudio).map(shown))
        presenter.onBindViewHolder(card, first.copy(title_thai_dub = 0, title_thai_sub = 0, title_studio_img = ""))
        // The second copy keeps the real country and clears the dub, subtitle and studio image, so
        // every visibility flips.
        assertEquals(listOf(true, false, false, false), listOf(R.id.slider_country, R.id.slider_tag_thaidub, R.id.slider_tag_thaisub, R.id.slider_imageStudio).map(shown))
        // one studio card given each studio in turn: a tag only for a count the studio has
        val studios = row("Content Providers")
        // One presenter and one holder are shared across all studios, as recycling would share
        // them.
        val studio = studios.getPresenter(studios.get(0)).let { it to it.onCreateViewHolder(menu.window.decorView as ViewGroup) }
        for (s in (0 until studios.size()).map { studios.get(it) as DataStudios }) {
            studio.first.onBindViewHolder(studio.second, s)
            val tags = listOf(R.id.tag_livecount, R.id.tag_moviecount, R.id.tag_seriescount).map { studio.second.view.findViewById<View>(it).visibility == View.VISIBLE }
            // A tag is visible exactly when its count is above zero; the studio's name is the
            // failure message.
            assertEquals(s.studio_name, listOf(s.studio_count_live > 0, s.studio_count_movie > 0, s.studio_count_series > 0), tags)
        }
    }
}
