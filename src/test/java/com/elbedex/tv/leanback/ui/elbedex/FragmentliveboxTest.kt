package com.elbedex.tv.leanback.ui.elbedex

import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.interest.InterestMainActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.more.SubcatActivity
import org.junit.Assert.assertEquals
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
        assertEquals(listOf("movie", "11", "Action"), listOf("CAT_TYPE", "CAT_ID", "CAT_NAME").map { more.getStringExtra(it) })

        // the grids as the settings' cards open them, with no extras
        val all = Robolectric.buildActivity(ElbedexMainActivity::class.java).setup().get()
        MenuScreens.waitFor(all, "River Town", "The Long Road")
        assertEquals(listOf("River Town", "The Long Road"), AppHost.texts(all).filter { it == "River Town" || it == "The Long Road" })
        AppHost.click(all, "River Town")
        assertEquals("201", AppHost.started(all).getStringExtra("TITLE_ID_KEY"))
        val recommended = Robolectric.buildActivity(InterestMainActivity::class.java).setup().get()
        MenuScreens.waitFor(recommended, "Deep Ocean", "Night Harbor", "The Long Road")
    }
}
