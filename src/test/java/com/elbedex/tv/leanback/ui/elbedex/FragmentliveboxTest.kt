/*
 * Checks the ElbeDex row of the guest menu and the two grid screens it leads to: the category rows
 * with their "Show more" link, the all-titles grid opened with no extras, and the recommended
 * grid. The second test leaves the row before its answers land and then feeds each grid a category
 * answer with no titles. It checks that nothing is shown and that the interest package's shared
 * mcontext does not keep a destroyed grid.
 */
package com.elbedex.tv.leanback.ui.elbedex

import android.app.Activity
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.interest.InterestMainActivity
import com.elbedex.tv.leanback.ui.interest.mcontext as interestContext
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.more.SubcatActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentliveboxTest {
    @Test
    fun elbeDexRowsAllGridAndRecommendedGrid() {
        val menu = MenuScreens.guest()
        MenuScreens.row(menu, R.id.cllElbeDexView)
        MenuScreens.waitFor(menu, "Action", "The Long Road", "Thai Series", "River Town")
        AppHost.click(menu, "Show more")
        val more = AppHost.started(menu)
        assertEquals(SubcatActivity::class.java.name, more.component!!.className)
        // Show more passes the first category's type, id and name as String extras.
        assertEquals(listOf("movie", "11", "Action"), listOf("CAT_TYPE", "CAT_ID", "CAT_NAME").map { more.getStringExtra(it) })

        // the grids as the settings' cards open them, with no extras
        val all = Robolectric.buildActivity(ElbedexMainActivity::class.java).setup().get()
        MenuScreens.waitFor(all, "River Town", "The Long Road")
        // Filtering keeps the on-screen order, so this checks that River Town comes before The
        // Long Road.
        assertEquals(listOf("River Town", "The Long Road"), AppHost.texts(all).filter { it == "River Town" || it == "The Long Road" })
        AppHost.click(all, "River Town")
        assertEquals("201", AppHost.started(all).getStringExtra("TITLE_ID_KEY"))
        val recommended = Robolectric.buildActivity(InterestMainActivity::class.java).setup().get()
        MenuScreens.waitFor(recommended, "Deep Ocean", "Night Harbor", "The Long Road")
    }

    @Test
    fun elbeDexLeftBeforeItsRowsAndGridsAnsweredWithoutTitles() {
        val menu = MenuScreens.guest()
        // the rows answer only once the user has moved on to Movies
        synchronized(AppHost.backend.state()) {
            MenuScreens.row(menu, R.id.cllElbeDexView)
            MenuScreens.row(menu, R.id.cllMovieView)
        }
        MenuScreens.waitFor(menu, "Action", "Night Harbor")
        AppHost.runUntil(1000) { false }

        // "ok" with no category: an empty grid
        var closed: Activity? = null
        for (cls in listOf(ElbedexMainActivity::class.java, InterestMainActivity::class.java)) {
            // The entry is set anew on each pass, because the once entry is consumed by the first
            // matching call.
            AppHost.backend.once["contents/sub_categories"] = JsonObject().apply { addProperty("status", "ok") }
            val grid = Robolectric.buildActivity(cls).setup()
            // The entry is gone once the grid has asked for its categories.
            AppHost.runUntil { AppHost.backend.once.isEmpty() }
            AppHost.runUntil(500) { false }
            assertFalse("The Long Road" in AppHost.texts(grid.get()))
            // Drives the grid through pause, stop and destroy, and keeps the destroyed activity
            // for the check below.
            closed = grid.pause().stop().destroy().get()
        }
        // nothing shared keeps the closed recommended grid's activity
        assertNotSame(closed, interestContext)
    }
}
