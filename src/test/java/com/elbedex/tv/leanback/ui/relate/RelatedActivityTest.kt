/*
 * Opens a member's detail page for one title and presses its related button. The related screen
 * must list other titles, and picking one must start the detail screen for that title's id.
 */
package com.elbedex.tv.leanback.ui.relate

import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.detail.TitleScreens
import com.elbedex.tv.leanback.AppHost.click
import com.elbedex.tv.leanback.AppHost.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelatedActivityTest {

    @Test
    fun relatedTitlesOfATitleAreShownAndOpenTheirPage() {
        val page = TitleScreens.detail(TitleScreens.member(), "101", "movie")
        page.findViewById<android.view.View>(R.id.same_btn).performClick()
        val related = AppHost.next(page)
        assertTrue(related is RelatedActivity)
        assertTrue(AppHost.runUntil { AppHost.texts(related).containsAll(listOf("Night Harbor", "Deep Ocean")) })
        // The card is found by its visible text under the decor view. The intent must carry the
        // picked title's id, not the id of the page it came from.
        click(related.window.decorView, "Deep Ocean")
        started(related).let {
            assertEquals(DetailViewActivity::class.java.name, it.component!!.className)
            assertEquals("301", it.getStringExtra("TITLE_ID_KEY"))
        }
    }
}
