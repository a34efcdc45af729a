/*
 * Exercises the title detail screens with a member or guest session built by TitleScreens. It
 * covers a series page with its facts, seasons, episodes, cast and genres; the favourite and
 * reset-history buttons that change the backend's user record; the guest redirect to login;
 * DetailViewFragment hosted on its own; and the language and subtitle adapters. Clicks find views
 * by their visible text through AppHost.click. AppHost.started returns the intent each click
 * launched, so every step checks the target class and the extras the next screen reads.
 */
package com.elbedex.tv.leanback.ui.detail

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.AppHost.click
import com.elbedex.tv.leanback.ui.detail.TitleScreens.detail
import com.elbedex.tv.leanback.AppHost.started
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.more.SubcatActivity
import com.elbedex.tv.leanback.ui.person.PersonViewActivity
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DetailViewActivityTest {

    @Test
    fun seriesShowsFactsSeasonsEpisodesCastAndGenresAndEachOpensItsScreen() {
        // detail() returns only once the top layout is shown and the page's details have been
        // answered twice.
        val page = detail(TitleScreens.member(), "201", "series")
        val texts = AppHost.texts(page)
        for (t in listOf("River Town", "Families of a river town keep a secret.", "2022", "Thailand", "2 Seasons", "Play S1 E1",
                "Season 1", "Season 2", "The Flood", "The Letter", "Anan Wong", "Boat builder", "Thai Series"))
            // The message lists every text found, so a missing one is easy to spot.
            assertTrue("$t in $texts", t in texts)
        val root = page.window.decorView

        click(root, "Season 2")
        // Choosing Season 2 replaces the episode list: its episode appears and the first season's
        // episode goes.
        assertTrue(AppHost.runUntil { "Return" in AppHost.texts(page) && "The Flood" !in AppHost.texts(page) })
        click(root, "Return")
        started(page).let {
            assertEquals(PlayerActivity::class.java.name, it.component!!.className)
            // The player gets the episode's content hash as its link, plus the title type.
            assertEquals("c7e1a0203", it.getStringExtra("URI_LINK_KEY"))
            assertEquals("series", it.getStringExtra("TITLE_TYPE_KEY"))
        }
        // The play button plays the first episode of the first season, matching its "Play S1 E1"
        // label.
        page.findViewById<View>(R.id.play_btn).performClick()
        started(page).let {
            assertEquals(PlayerActivity::class.java.name, it.component!!.className)
            assertEquals("c7e1a0201", it.getStringExtra("URI_LINK_KEY"))
            assertEquals("play", it.getStringExtra("CLICK_FROM"))
        }
        click(root, "Anan Wong")
        started(page).let {
            assertEquals(PersonViewActivity::class.java.name, it.component!!.className)
            // The cast entry passes the person's id as an Int extra, unlike the String title ids
            // elsewhere.
            assertEquals(1, it.getIntExtra("TITLE_ID_KEY", 0))
        }
        click(root, "Thai Series")
        started(page).let {
            assertEquals(SubcatActivity::class.java.name, it.component!!.className)
            // The genre opens the category list with the category id as a String.
            assertEquals("21", it.getStringExtra("CAT_ID"))
        }
    }

    @Test
    fun favouriteTogglesOnTheServerAndOnThePage() {
        val page = detail(TitleScreens.member(), "101", "movie")
        // Reads the member's favourite title ids in the backend's stored order.
        val favs = { AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001").getAsJsonObject("favourites").getAsJsonArray("titles").map { it.asString } }
        val label = page.getString(R.string.add_favorite)
        assertTrue(label in AppHost.texts(page))
        page.findViewById<View>(R.id.addList_btn).performClick()
        assertTrue(AppHost.runUntil { page.getString(R.string.remove_favorite) in AppHost.texts(page) })
        // Adding appends 101 after the existing 102, so the order is checked as well as the
        // content.
        assertEquals(listOf("102", "101"), favs())
        page.findViewById<View>(R.id.addList_btn).performClick()
        assertTrue(AppHost.runUntil { label in AppHost.texts(page) })
        // Removing drops only 101.
        assertEquals(listOf("102"), favs())
    }

    @Test
    fun resetHistoryClearsTheServersHistoryAndTheResume() {
        val menu = TitleScreens.member()
        // A history entry for the second episode, half watched at 1320 of 2640 seconds, gives the
        // page a resume point.
        AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001").getAsJsonObject("history").add("c7e1a0202", JsonObject().apply {
            addProperty("title_id", "201"); addProperty("content_hash", "c7e1a0202"); addProperty("position", 1320)
            addProperty("duration", 2640); addProperty("time", 1700000000)
        })
        val page = detail(menu, "201", "series")
        assertTrue("Resume S1 E2" in AppHost.texts(page))
        assertTrue(page.findViewById<View>(R.id.reset_btn).isShown)
        page.findViewById<View>(R.id.reset_btn).performClick()
        // The wait is on the page, because the reset completes asynchronously.
        assertTrue(AppHost.runUntil { !page.findViewById<View>(R.id.reset_btn).isShown })
        assertEquals(0, AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001").getAsJsonObject("history").size())
        assertTrue("Play" in AppHost.texts(page))
        page.findViewById<View>(R.id.play_btn).performClick()
        // After the reset the play button falls back to the first episode.
        assertEquals("c7e1a0201", started(page).getStringExtra("URI_LINK_KEY"))
    }

    @Test
    fun aGuestPressingPlayIsSentToLogIn() {
        val page = detail(TitleScreens.guest(), "102", "movie")
        page.findViewById<View>(R.id.play_btn).performClick()
        assertEquals(LoginActivity::class.java.name, started(page).component!!.className)
        // The detail page stays open underneath the login screen.
        assertFalse(page.isFinishing)
    }

    @Test
    fun theDetailsFragmentShowsATitleFocusesItsRelatedRowAndItAndThePageSurviveAnExpiredSession() {
        TitleScreens.member()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = DetailViewFragment.newInstance("201")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val related = host.getString(R.string.relate_button)
        assertTrue(AppHost.runUntil { related in AppHost.texts(host) })
        click(host.window.decorView, related)
        val grid = page.rowsSupportFragment.verticalGridView
        // The related button should move focus to the last row of the adapter, which holds the
        // related titles.
        assertTrue(AppHost.runUntil { grid.selectedPosition == page.adapter.size() - 1 })
        assertEquals(host.getString(R.string.relate), (page.adapter.get(grid.selectedPosition) as ListRow).headerItem.name)
        // opened again once the session has expired on the server, whose answer holds no title
        AppHost.backend.state().getAsJsonObject("sessions").remove(MenuActivity.sessionId)
        val again = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        again.supportFragmentManager.beginTransaction().add(android.R.id.content, DetailViewFragment.newInstance("201")).commitNow()
        // detailAnswers counts every successful details response logged during the test, so each
        // wait names a running total. The activity opened next adds two more, one on create and
        // one on resume.
        assertTrue(AppHost.runUntil { TitleScreens.detailAnswers() == 2 })
        // Half a second more lets any late rendering happen before the check that nothing was
        // shown.
        AppHost.runUntil(500) { false }
        assertFalse(related in AppHost.texts(again))
        // and so is the title's page, as the menu's cards open it
        val intent = Intent(again, DetailViewActivity::class.java).putExtra("TITLE_ID_KEY", "201").putExtra("TYPE", "series")
        val title = Robolectric.buildActivity(DetailViewActivity::class.java, intent).setup().get()
        assertTrue(AppHost.runUntil { TitleScreens.detailAnswers() == 4 })
        AppHost.runUntil(500) { false }
        // The page shows no title text, and building it did not throw.
        assertFalse("River Town" in AppHost.texts(title))
    }

    @Test
    fun recycledLanguageAndSubtitleRowsMarkOnlyTheSelectedOne() {
        val parent = FrameLayout(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        // The second argument is the selected language; the listener does nothing here.
        val lang = Lang(listOf("Thai", "English"), "Thai", object : Lang.BtnClickListener { override fun onBtnClick(lang: String?) {} })
        val langRow = lang.onCreateViewHolder(parent, 0)
        lang.onBindViewHolder(langRow, 0)
        assertEquals(View.VISIBLE, langRow.img.visibility)
        // Rebinding the same holder to an unselected row must hide the mark again instead of
        // keeping it from the earlier bind.
        lang.onBindViewHolder(langRow, 1)
        assertEquals(View.INVISIBLE, langRow.img.visibility)
        val sub = sub(listOf("Thai", "English"), "Thai", object : sub.BtnClickListener { override fun onBtnClick(sub: String?) {} })
        val subRow = sub.onCreateViewHolder(parent, 0)
        sub.onBindViewHolder(subRow, 0)
        assertEquals(View.VISIBLE, subRow.img.visibility)
        sub.onBindViewHolder(subRow, 1)
        assertEquals(View.INVISIBLE, subRow.img.visibility)
    }
}
