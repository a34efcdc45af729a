/*
 * Robolectric tests of PersonViewActivity against the in-process backend that AppHost serves. The
 * first test opens a person from a series' cast, waits for the server's titles, clicks one to
 * start DetailViewActivity and then recreates the screen. The second test pushes a person without
 * subtitle or titles into the screen's view model, then expires the session and reopens the
 * screen; in both cases the name stays and no titles show. AppHost.runUntil with a condition of
 * false is used as a fixed wait that lets queued work run.
 */
package com.elbedex.tv.leanback.ui.person

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.model.DataPerson
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.detail.TitleScreens
import com.elbedex.tv.leanback.AppHost.click
import com.elbedex.tv.leanback.AppHost.started
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PersonViewActivityTest {

    @Test
    fun castMemberShowsTheirTitlesFromTheServerAndOpensOne() {
        // member() signs in and yields the menu screen, from which detail() opens series 201.
        val page = TitleScreens.detail(TitleScreens.member(), "201", "series")
        click(page.window.decorView, "Anan Wong")
        // started(page) is the intent the cast click started, so building the activity from it
        // follows the real navigation.
        val screen = Robolectric.buildActivity(PersonViewActivity::class.java, started(page)).setup()
        val person = screen.get()
        assertTrue(AppHost.runUntil { AppHost.texts(person).containsAll(listOf("Anan Wong", "2 titles", "The Long Road", "River Town")) })
        click(person.window.decorView, "The Long Road")
        started(person).let {
            assertEquals(DetailViewActivity::class.java.name, it.component!!.className)
            // The Long Road carries id 101 in the backend's data, so the detail screen is asked
            // for that title.
            assertEquals("101", it.getStringExtra("TITLE_ID_KEY"))
        }
        // turned (recreated), it still shows one grid of the person's titles
        screen.recreate()
        AppHost.runUntil(2000) { false }
        // A recreate that added a second fragment over the restored one would show the grid twice,
        // which the next check would also catch.
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is PersonViewFragment })
        assertEquals(1, AppHost.texts(screen.get()).count { it == "The Long Road" })
    }

    @Test
    fun aPersonAnsweredWithoutSubtitleOrTitlesOrNoPersonAtAllShowsAnEmptyGrid() {
        TitleScreens.member()
        // Built by hand with the two extras the screen reads, not taken from a click.
        val intent = Intent().putExtra("TITLE_ID_KEY", 1).putExtra("TITLE_NAME", "Anan Wong")
        val person = Robolectric.buildActivity(PersonViewActivity::class.java, intent).setup().get()
        assertTrue(AppHost.runUntil { "The Long Road" in AppHost.texts(person) })
        // the page's model given a person whose answer holds neither
        ViewModelProvider(person)[PersonViewModel::class.java].detailLiveData.value =
            Gson().fromJson("""{"person_id":1,"person_name_en":"Anan Wong"}""", DataPerson::class.java)
        // Gives the LiveData observer time to redraw before the texts are read.
        AppHost.runUntil(500) { false }
        val texts = AppHost.texts(person)
        assertTrue(texts.toString(), "Anan Wong" in texts && "2 titles" !in texts && "The Long Road" !in texts)
        // opened again once the session has expired on the server, whose answer holds no person
        AppHost.backend.state().getAsJsonObject("sessions").remove(MenuActivity.sessionId)
        val again = Robolectric.buildActivity(PersonViewActivity::class.java, intent).setup().get()
        // The first screen made one person_titles request and the second makes another, so a count
        // of two means the new answer has arrived.
        assertTrue(AppHost.runUntil { ShadowLog.getLogsForTag("okhttp.OkHttpClient").count { it.msg.startsWith("<-- 200") && "person_titles" in it.msg } == 2 })
        AppHost.runUntil(500) { false }
        assertTrue(AppHost.texts(again).let { "Anan Wong" in it && "The Long Road" !in it })
    }
}
