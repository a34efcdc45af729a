/*
 * Each test builds a Card over one presenter and binds it to an item. It then rebinds the card to
 * an item lacking the first item's fields and asserts which views were reset. Image checks poll
 * through AppHost.runUntil while the loader fetches posters from the backend's img/poster path.
 * The MenuActivity statics that tests change are saved when the test instance is built and put
 * back in restore after each test.
 */
package com.elbedex.tv.leanback.card

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.ContentItem
import com.elbedex.tv.leanback.model.DataLiveTv
import com.elbedex.tv.leanback.model.Movie
import com.elbedex.tv.leanback.model.ResultSearch
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.help.HelpViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.user.login.api.LoginApi
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The card presenters driven as a row drives them: one card view bound to one item and then,
 * recycled, to another that lacks what the first showed. Items are read with Gson from the
 * backend's field names, as the app reads them.
 */
@RunWith(RobolectricTestRunner::class)
class CardPresentersTest {
    /**
     * Read when the test instance is built, before the test body changes them; JUnit builds a new
     * instance for each test method.
     */
    private val saved = Triple(MenuActivity.usermode, MenuActivity.myLanguageLocale, MenuActivity.sessionId)
    /**
     * A set-up activity serves as the context for inflating card layouts and reading string
     * resources.
     */
    private val host by lazy { Robolectric.buildActivity(HelpViewActivity::class.java).setup().get() }
    /**
     * The backend base URL with its trailing api/ removed, plus img/poster/. Reading backend
     * starts the server the first time.
     */
    private val img by lazy { AppHost.backend.baseUrl().removeSuffix("api/") + "img/poster/" }

    @After
    fun restore() {
        // All three statics are put back, so a later test in the same process sees the values from
        // before this one.
        MenuActivity.usermode = saved.first; MenuActivity.myLanguageLocale = saved.second; MenuActivity.sessionId = saved.third
    }

    /**
     * Items are decoded from JSON the way the app decodes server data, so keys absent from the
     * JSON are absent in the item as well.
     */
    private inline fun <reified T> item(json: String): T = Gson().fromJson(json, T::class.java)

    /**
     * One view holder is created once and rebound, the way a row recycles a card view.
     */
    private inner class Card(val presenter: Presenter) {
        val holder = presenter.onCreateViewHolder(FrameLayout(host))
        fun bind(item: Any) = presenter.onBindViewHolder(holder, item)
        // Checks only this view's own flag, so INVISIBLE and GONE both count as not shown.
        fun shown(id: Int) = holder.view.findViewById<View>(id).visibility == View.VISIBLE
        fun text(id: Int) = holder.view.findViewById<TextView>(id).text.toString()
        fun image(id: Int): ImageView = holder.view.findViewById(id)
        /** The image the loader has put in view [id]. */
        fun loaded(id: Int): Drawable = image(id).also { assertTrue(AppHost.runUntil { it.drawable != null }) }.drawable
    }

    /**
     * Two cards share one presenter, and a favourite click must change only the card that was
     * clicked.
     */
    @Test
    fun favouriteToggleMarksTheClickedCard() {
        AppHost.freshBackend()
        val presenter = CardPresenterInterest(host)
        val clicked = Card(presenter).apply { bind(item<Title>("""{"title_id":"101","is_favorite":0}""")) }
        val last = Card(presenter).apply { bind(item<Title>("""{"title_id":"103","is_favorite":0}""")) }
        // Logs in synchronously with execute() and stores a real session in MenuActivity.sessionId
        // before the click.
        MenuActivity.sessionId = LoginApi.Login.loginCallback.userLogin("0812345678", "secret1").execute().body()!!.data!!.session_id!!
        clicked.holder.view.findViewById<View>(R.id.add_list).performClick()
        // The label changes only after the server answers, so the check polls until it reads
        // remove_favorite.
        assertTrue(AppHost.runUntil { clicked.text(R.id.textFavorite) == host.getString(R.string.remove_favorite) })
        // The other card from the same presenter must still offer add_favorite.
        assertEquals(host.getString(R.string.add_favorite), last.text(R.id.textFavorite))
    }

    /**
     * assertNotSame compares identity, so the test passes when the old drawable is replaced by any
     * other drawable or by null.
     */
    @Test
    fun episodeWithoutThumbDropsThePreviousImage() {
        val card = Card(EpCardViewPresenter(host))
        // content_thumb points at a served image, so the loader fills image_poster.
        card.bind(item<ContentItem>("""{"content_name":"Pilot","content_thumb":"${img}e1.png"}"""))
        val first = card.loaded(R.id.image_poster)
        card.bind(item<ContentItem>("""{"content_name":"Two"}"""))
        assertNotSame(first, card.image(R.id.image_poster).drawable)
    }

    /**
     * The first item turns on the resume line, both Thai tags and the studio image. The second
     * must show the country and turn all of those off again.
     */
    @Test
    fun moreCardResetsCountryTagsStudioResumeAndBar() {
        val card = Card(ImageCardViewPresenterMore(host))
        card.bind(item<Title>("""{"country":"","thai_dub":1,"thai_sub":1,"studio_img":"netflix","cat_type":"resume",
            "resume_season":2,"resume_episode":5,"percentage_watched":0}"""))
        assertTrue(card.shown(R.id.txtResume) && card.shown(R.id.tag_thaidub) && card.shown(R.id.imageStudio))
        card.bind(item<Title>("""{"country":"Thailand","poster":"","studio_img":"","cat_type":"movie"}"""))
        assertTrue(card.shown(R.id.country))
        assertEquals("Thailand", card.text(R.id.country))
        for (id in listOf(R.id.tag_thaidub, R.id.tag_thaisub, R.id.imageStudio, R.id.txtResume)) assertFalse(card.shown(id))
        // A resume item at percentage_watched 40 must show the progress bar at 40.
        card.bind(item<Title>("""{"country":"Japan","studio_img":"","cat_type":"resume","percentage_watched":40}"""))
        assertTrue(card.shown(R.id.barProgress))
        assertEquals(40, card.holder.view.findViewById<ProgressBar>(R.id.barProgress).progress)
    }

    /**
     * A locked channel is bound in guest mode, then a movie and then a free channel. Each later
     * bind must undo what the earlier item showed.
     */
    @Test
    fun previewCardFromAChannelShowsTheNextTitleRight() {
        MenuActivity.usermode = "guest"
        val card = Card(ImageCardViewPresenterMorePreview(host))
        val locked = item<Title>("""{"title_type":"channel","poster":"${img}c1.png","synopsis_en":"","title_packages":"vip",
            "thai_dub":1,"thai_sub":1,"cat_type":"resume","resume_season":2,"resume_episode":5}""")
        card.bind(locked)
        // Waits until the channel's poster has been loaded into image_icon.
        card.loaded(R.id.image_icon)
        assertTrue(card.shown(R.id.channel_locked) && card.shown(R.id.txtResume) && card.shown(R.id.tag_thaisub))
        // A channel card hides the subtitle line and the country.
        assertFalse(card.shown(R.id.title_sub_title) || card.shown(R.id.country))
        card.bind(item<Title>("""{"title_type":"movie","year":2020,"country":"Thailand","cat_type":"movie"}"""))
        for (id in listOf(R.id.title_sub_title, R.id.country)) assertTrue(card.shown(id))
        for (id in listOf(R.id.channel_locked, R.id.tag_thaidub, R.id.tag_thaisub, R.id.txtResume)) assertFalse(card.shown(id))
        // The year and country of the movie come out in separate views.
        assertEquals("2020 Thailand", card.text(R.id.title_sub_title) + " " + card.text(R.id.country))
        // The movie has no poster, so the channel's icon from the earlier bind must be cleared.
        assertNull(card.image(R.id.image_icon).drawable)
        // A second card repeats the locked channel, then binds a free channel whose synopsis must
        // fill title_sub_title.
        val channel = Card(ImageCardViewPresenterMorePreview(host)).apply { bind(locked) }
        channel.bind(item<Title>("""{"title_type":"channel","poster":"","synopsis_en":"Live news","title_packages":"free","resume_thumb":""}"""))
        assertTrue(channel.shown(R.id.title_sub_title))
        assertEquals("Live news", channel.text(R.id.title_sub_title))
    }

    @Test
    fun relatedCardWithoutImageDropsThePreviousPoster() {
        val card = Card(ImageCardViewPresenterRelated(host))
        // Movie is built directly rather than from JSON. The empty cardImageUri on the second bind
        // must drop the first poster.
        card.bind(Movie(title = "One", cardImageUri = "${img}m1.png"))
        val first = card.loaded(R.id.image_poster)
        card.bind(Movie(title = "Two", cardImageUri = ""))
        assertNotSame(first, card.image(R.id.image_poster).drawable)
    }

    @Test
    fun v2CardShowsThaiNamesAndResetsWhatTheLastItemShowed() {
        // The Thai locale makes the card show title_name_th instead of title_name_en.
        MenuActivity.myLanguageLocale = "th"
        val card = Card(ImageCardViewPresenterV2(host))
        // A Subcat bound first switches the card's layout. The Title bound next must show
        // movieList and hide materialCardView.
        card.bind(Subcat(name_title = "42 titles"))
        card.bind(item<Title>("""{"title_name_en":"River","title_name_th":"แม่น้ำ","poster":"${img}t1.png","country":"",
            "thai_dub":1,"thai_sub":1,"cat_type":"resume","resume_season":2,"percentage_watched":0}"""))
        assertEquals("แม่น้ำ", card.text(R.id.title_name))
        assertTrue(card.shown(R.id.movieList) && card.shown(R.id.tag_thaidub) && card.shown(R.id.txtResume))
        // percentage_watched 0 keeps the bar hidden, even for a resume item.
        assertFalse(card.shown(R.id.materialCardView) || card.shown(R.id.barProgress))
        val first = card.loaded(R.id.image_poster)
        // Hill has no poster and no Thai or resume fields, so the image, both tags and the resume
        // line must all be reset.
        card.bind(item<Title>("""{"title_name_en":"Hill","country":"Laos","cat_type":"movie"}"""))
        assertNotSame(first, card.image(R.id.image_poster).drawable)
        assertTrue(card.shown(R.id.country))
        for (id in listOf(R.id.tag_thaidub, R.id.tag_thaisub, R.id.txtResume)) assertFalse(card.shown(id))
        // A resume item at 40 percent shows the bar.
        card.bind(item<Title>("""{"country":"","cat_type":"resume","percentage_watched":40}"""))
        assertTrue(card.shown(R.id.barProgress))

        // ResultSearch items go through the same presenter; a second result with an empty poster
        // must replace the first image.
        val result = Card(ImageCardViewPresenterV2(host))
        result.bind(item<ResultSearch>("""{"title_name_en":"River","poster":"${img}s1.png","exclusive_tag":""}"""))
        val found = result.loaded(R.id.image_poster)
        result.bind(item<ResultSearch>("""{"title_name_en":"Hill","poster":"","exclusive_tag":""}"""))
        assertNotSame(found, result.image(R.id.image_poster).drawable)
    }

    @Test
    fun resumeRowCardHidesTheResumeLineForATitle() {
        val card = Card(ImageCardViewResumePresenterMore(host))
        // With cat_type resume, the season and episode turn the resume line on; the movie bound
        // next must hide it.
        card.bind(item<Title>("""{"cat_type":"resume","resume_season":2,"resume_episode":5,"exclusive_tag":""}"""))
        assertTrue(card.shown(R.id.txtResume))
        card.bind(item<Title>("""{"cat_type":"movie","exclusive_tag":""}"""))
        assertFalse(card.shown(R.id.txtResume))
    }

    @Test
    fun sportCardWithoutEmblemsOrIconDropsThePreviousMatchImages() {
        val card = Card(ImageCardViewSportPresenter(host))
        // The home emblem, the away emblem and the channel icon all load from served images.
        card.bind(item<DataLiveTv>("""{"match_home":"Lions","match_away":"Bears","match_home_emblem":"${img}h.png",
            "match_away_emblem":"${img}a.png","match_main_channel_icon":"${img}ch.png"}"""))
        val home = card.loaded(R.id.img_home_icon)
        val away = card.loaded(R.id.img_away_icon)
        // The second match has an empty home emblem, no away emblem key and an empty channel icon.
        // Both emblems must change, and the channel image must end up null.
        card.bind(item<DataLiveTv>("""{"match_home":"Tigers","match_away":"Wolves","match_home_emblem":"","match_main_channel_icon":""}"""))
        assertNotSame(home, card.image(R.id.img_home_icon).drawable)
        assertNotSame(away, card.image(R.id.img_away_icon).drawable)
        assertNull(card.image(R.id.img_channel).drawable)
    }

    @Test
    fun channelListCardForAChannelWithoutProgrammes() {
        val card = Card(ImageCardViewChList(host))
        // The time text is built as " start - end ", padded with a space on each side.
        card.bind(item<ChannelTv>("""{"channel_name_en":"One","programs":[{"title":"News","start_time":"20:00","end_time":"21:00","progress":40}]}"""))
        assertEquals(" 20:00 - 21:00 ", card.text(R.id.time_detail))
        // An empty programs list must blank both texts and set back to 0 the progress bar that the
        // first channel left at 40.
        card.bind(item<ChannelTv>("""{"channel_name_en":"Two","programs":[]}"""))
        assertEquals("", card.text(R.id.text_detail) + card.text(R.id.time_detail))
        assertEquals(0, card.holder.view.findViewById<ProgressBar>(R.id.barProgress).progress)
    }

    @Test
    fun tvCardsForAChannelWithoutProgrammesDropThePreviousTitle() {
        // Both TV presenters get the same two binds and must give the same result.
        for (card in listOf(Card(ImageCardViewPresenterTv(host)), Card(ImageCardViewPresenterTvMylist(host)))) {
            card.bind(item<ChannelTv>("""{"channel_name_en":"One","programs":[{"title":"News"}]}"""))
            assertEquals("News", card.text(R.id.title_name2))
            card.bind(item<ChannelTv>("""{"channel_name_en":"Two","programs":[]}"""))
            assertEquals("", card.text(R.id.title_name2))
        }
    }

    @Test
    fun imageCardAfterTheShowMoreTileShowsItsImage() {
        val card = Card(ImageCardViewPresenter(host, R.style.DefaultCardTheme))
        val image = (card.holder.view as ImageCardView).mainImageView
        for (next in listOf(item<Title>("""{"title_name_en":"River"}"""), item<ChannelTv>("""{"channel_name_en":"One"}"""))) {
            // A Subcat hides the main image; the real item bound next, a Title and then a
            // ChannelTv, must show it again.
            card.bind(Subcat())
            assertEquals(View.GONE, image.visibility)
            card.bind(next)
            assertEquals(View.VISIBLE, image.visibility)
        }
    }

    @Test
    fun smallChannelCardWithAnEmptyPosterDropsThePreviousOne() {
        val card = Card(SmallImageCardViewChList(host))
        card.bind(item<Title>("""{"title_name_en":"One","poster":"${img}p1.png"}"""))
        card.loaded(R.id.img_cat)
        card.bind(item<Title>("""{"title_name_en":"Two","poster":""}"""))
        // An empty poster must leave img_cat with no drawable at all.
        assertNull(card.image(R.id.img_cat).drawable)
    }
}
