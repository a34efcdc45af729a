/*
 * Binds a card to a movie with a poster, then binds the same card to a movie with no image. Both
 * CardPresenter and PreviewPresenter must clear the title, content text and main image, so a
 * recycled card shows nothing of the last movie.
 */
package com.elbedex.tv.leanback.ui.presenter

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ImageCardView
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.model.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardPresentersTest {
    @Test
    fun aRecycledCardGivenAMovieWithoutImageKeepsNothingOfTheLastOne() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The poster URL is built from the test backend's base URL by swapping its /api/ part, so
        // the image loads from the same server.
        val poster = AppHost.backend.baseUrl().replace("/api/", "/img/poster/101.png")
        for (presenter in listOf(CardPresenter(host), PreviewPresenter(host))) {
            val card = presenter.onCreateViewHolder(FrameLayout(host))
            val view = card.view as ImageCardView
            presenter.onBindViewHolder(card, Movie().apply { title = "The Long Road"; studio = "13+"; cardImageUri = poster })
            // The first image must really be set, or the null check after the second bind proves
            // nothing.
            assertTrue(AppHost.runUntil { view.mainImage != null })
            presenter.onBindViewHolder(card, Movie().apply { title = "Night Harbor"; studio = "18+" })
            // orEmpty makes null and empty texts compare equal.
            assertEquals(listOf("", "", null), listOf(view.titleText?.toString().orEmpty(), view.contentText?.toString().orEmpty(), view.mainImage))
        }
    }
}
