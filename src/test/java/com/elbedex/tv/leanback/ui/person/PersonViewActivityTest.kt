package com.elbedex.tv.leanback.ui.person

import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.detail.TitleScreens
import com.elbedex.tv.leanback.AppHost.click
import com.elbedex.tv.leanback.AppHost.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonViewActivityTest {

    @Test
    fun castMemberShowsTheirTitlesFromTheServerAndOpensOne() {
        val page = TitleScreens.detail(TitleScreens.member(), "201", "series")
        click(page.window.decorView, "Anan Wong")
        val screen = Robolectric.buildActivity(PersonViewActivity::class.java, started(page)).setup()
        val person = screen.get()
        assertTrue(AppHost.runUntil { AppHost.texts(person).containsAll(listOf("Anan Wong", "2 titles", "The Long Road", "River Town")) })
        click(person.window.decorView, "The Long Road")
        started(person).let {
            assertEquals(DetailViewActivity::class.java.name, it.component!!.className)
            assertEquals("101", it.getStringExtra("TITLE_ID_KEY"))
        }
        // turned (recreated), it still shows one grid of the person's titles
        screen.recreate()
        AppHost.runUntil(2000) { false }
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is PersonViewFragment })
        assertEquals(1, AppHost.texts(screen.get()).count { it == "The Long Road" })
    }
}
