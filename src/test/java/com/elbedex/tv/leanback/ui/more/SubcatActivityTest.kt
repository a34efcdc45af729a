package com.elbedex.tv.leanback.ui.more

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.filter.FilterActivity
import com.elbedex.tv.leanback.ui.filter.FilterFragmentLive
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubcatActivityTest {
    private fun <A : Activity> open(cls: Class<A>, type: String, id: String, name: String): A =
        Robolectric.buildActivity(cls, Intent().putExtra("CAT_TYPE", type).putExtra("CAT_ID", id).putExtra("CAT_NAME", name)).setup().get()

    private fun order(a: Activity) = AppHost.texts(a).filter { it == "The Long Road" || it == "Night Harbor" }

    @Test
    fun subCategoryGridFollowsItsSortRows() {
        MenuScreens.guest() // the session the grids send
        // as a category's "Show more" card opens it
        val grid = open(SubcatActivity::class.java, "movie", "11", "Action")
        MenuScreens.waitFor(grid, "Action", "The Long Road", "Night Harbor")
        assertEquals(listOf("The Long Road", "Night Harbor"), order(grid)) // new first
        grid.findViewById<View>(R.id.click2).performClick()
        AppHost.runUntil { order(grid).firstOrNull() == "Night Harbor" }
        assertEquals(listOf("Night Harbor", "The Long Road"), order(grid)) // A to Z
        AppHost.click(grid, "Night Harbor")
        assertEquals("102", AppHost.started(grid).getStringExtra("TITLE_ID_KEY"))

        val filter = open(FilterActivity::class.java, "movie", "11", "Action")
        MenuScreens.waitFor(filter, "The Long Road", "Night Harbor")

        // a live studio's grid; a guest choosing a paid channel is sent to log in
        val live = open(SubcatActivity::class.java, "live", "sportone", "Sport One")
        MenuScreens.waitFor(live, "Sport One", "Sport Two")
        AppHost.click(live, "Sport Two")
        assertEquals(LoginActivity::class.java.name, AppHost.started(live).component!!.className)
    }

    @Test
    fun gridsAnsweredWithoutTitlesAndALiveFilterPageRecreatedAfterIt() {
        MenuScreens.guest()
        // "ok" with no category: the film and the live grids stay empty
        for ((type, id, name) in listOf(Triple("movie", "11", "Action"), Triple("live", "sportone", "Sport One"))) {
            AppHost.backend.once["contents/sub_categories"] = JsonObject().apply { addProperty("status", "ok") }
            val grid = open(SubcatActivity::class.java, type, id, name)
            AppHost.runUntil { AppHost.backend.once.isEmpty() }
            AppHost.runUntil(500) { false }
            assertFalse(AppHost.texts(grid).any { it == "The Long Road" || it == "Sport Two" })
        }

        // FilterFragmentLive (no screen shows it yet) replaced in its activity, which is then recreated
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, FilterFragmentLive.newInstance(null, "live", "sportone", "Sport One")).commitNow()
        MenuScreens.waitFor(host.get(), "Sport Two")
        host.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).commitNow()
        host.recreate()
        // its grid went with it, and is not brought back without a place to show in
        assertFalse(host.get().supportFragmentManager.fragments.any { it is SubcatFragmentLive })
    }
}
