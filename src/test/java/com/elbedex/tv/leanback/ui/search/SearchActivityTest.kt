/*
 * Drives the search screen through its text box. Hits split into the app's own titles and external
 * ones, each in its own fragment. Picking an own title opens its detail page, and picking an
 * external one files an import request on the test backend. The other tests cover short and
 * unmatched queries, a screen destroyed before its reply, and the adapter resetting badges when a
 * row is rebound.
 */
package com.elbedex.tv.leanback.ui.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ResultSearch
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    /**
     * The given screen only serves as the intent's context; the caller decides who is logged in by
     * how it built that screen.
     */
    private fun search(menu: Activity): SearchActivity =
        Robolectric.buildActivity(SearchActivity::class.java, Intent(menu, SearchActivity::class.java)).setup().get()

    /**
     * Collects the texts under one results fragment, so own and external hits can be checked
     * apart.
     */
    private fun results(page: Activity, id: Int) = AppHost.texts(page.findViewById<android.view.View>(id))

    @Test
    fun searchShowsOwnAndExternalTitlesAndAnExternalOneIsRequestedForImport() {
        val page = search(TitleScreens.member())
        page.findViewById<EditText>(R.id.et_text_input).setText("night")
        assertTrue(AppHost.runUntil { "Night Harbor" in results(page, R.id.fragment_search) && "Long Night City" in results(page, R.id.fragment_search_external) })
        click(page.findViewById<View>(R.id.fragment_search), "Night Harbor")
        started(page).let {
            assertEquals(DetailViewActivity::class.java.name, it.component!!.className)
            assertEquals("102", it.getStringExtra("TITLE_ID_KEY"))
        }
        click(page.findViewById<View>(R.id.fragment_search_external), "Long Night City")
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Long Night City has been requested; it will be added soon" })
        // single() also fails if the click filed no request or more than one.
        val request = AppHost.backend.state().getAsJsonArray("import_requests").single().asJsonObject
        assertEquals("9002" to "1001", request.get("title_id").asString to request.get("user_id").asString)
    }

    @Test
    fun fewerThanThreeCharactersSearchNothingAndNoMatchIsToldInAToast() {
        val page = search(TitleScreens.guest())
        val input = page.findViewById<EditText>(R.id.et_text_input)
        input.setText("ni")
        // Two characters are below the three a search needs, so after the wait both lists must
        // still be empty.
        AppHost.runUntil(1500) { false }
        assertEquals(emptyList<String>(), results(page, R.id.fragment_search) + results(page, R.id.fragment_search_external))
        input.setText("zzz")
        // Three letters do trigger a search; with no match, the answer is a toast and an empty own
        // list.
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "ไม่มีหนังที่ต้องการค้นหา" })
        assertEquals(emptyList<String>(), results(page, R.id.fragment_search))
    }

    @Test
    fun leavingBeforeTheAnswerComesIsNoCrash() {
        val screen = Robolectric.buildActivity(SearchActivity::class.java, Intent(TitleScreens.member(), SearchActivity::class.java)).setup()
        screen.get().findViewById<EditText>(R.id.et_text_input).setText("night")
        // The screen is destroyed first. The test then waits for the OkHttp log line of a 200
        // reply to search_legacy, so the reply surely lands after destruction, and the last run
        // lets any callback fire.
        screen.pause().stop().destroy()
        val answered = { ShadowLog.getLogsForTag("okhttp.OkHttpClient").count { it.msg.startsWith("<-- 200") && "search_legacy" in it.msg } }
        assertTrue(AppHost.runUntil { answered() == 1 })
        AppHost.runUntil(500) { false }
    }

    @Test
    fun aRecycledResultRowShowsNoBadgeOfTheLastTitle() {
        val item = { json: String -> Gson().fromJson(json, ResultSearch::class.java) }
        val adapter = SearchAdapter()
        adapter.setListSearch(listOf(item("""{"title_id":"101","exclusive_tag":"exclusive.png","recommended_tag":"recommended.png"}"""),
            item("""{"title_id":"102","exclusive_tag":"","recommended_tag":""}""")))
        val row = adapter.onCreateViewHolder(FrameLayout(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()), 0)
        adapter.onBindViewHolder(row, 0)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(row.imageExclusive.visibility, row.imageRecommended.visibility))
        // Rebinding the same holder to a title with empty tags must hide both badges that the
        // first bind showed.
        adapter.onBindViewHolder(row, 1)
        assertEquals(listOf(View.GONE, View.GONE), listOf(row.imageExclusive.visibility, row.imageRecommended.visibility))
    }
}
