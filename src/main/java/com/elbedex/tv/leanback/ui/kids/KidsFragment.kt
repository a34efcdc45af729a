/*
 * Shows one content category as horizontal rows of cards and opens a player, detail or subcategory
 * screen when a card is clicked. onCreate stores the context in the top-level mcontext, then
 * createRows sends an asynchronous category request. Each category in a successful response
 * becomes a CustomListRow built by createCardRow and is appended to mRowsAdapter. The selection
 * listener attaches a key listener to the focused card, so that pressing left on the first card of
 * a row opens the navigation menu. setNavigationMenuCallback must be called before that happens.
 */
package com.elbedex.tv.leanback.ui.kids

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewPresenterTv
import com.elbedex.tv.leanback.card.ImageCardViewPresenterV2
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.DataMovieType
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.more.SubcatActivity
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This top-level property is shared by the whole module. It is assigned in onCreate before the
 * request starts, and createCardRow later reads it with a non-null assertion.
 */
var mcontext: Context? = null

/**
 * category is sent as the request's category argument. mBackgroundManager is optional, and
 * onResume only paints the background when it is present.
 */
class KidsFragment(var category:String = "kids", var mBackgroundManager: BackgroundManager? = null) : RowsSupportFragment() {

    /**
     * This is lateinit. Reading it before setNavigationMenuCallback has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navigationMenuCallback: NavigationMenuCallback
    /**
     * Small zoom for focused cards and no focus dimmer. This one adapter holds every category
     * row.
     */
    private val mRowsAdapter: ArrayObjectAdapter = ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false))

    init {
        // Setting the adapter in init means the rows adapter is attached before any view exists,
        // so rows added later by the callback appear without further wiring.
        adapter = mRowsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Padding is in raw pixels: 80 left, 20 top, 20 right and 0 bottom.
        this.view?.setPadding(80,20,20,0)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()
        createRows(category)
        setupEventListeners()
    }

    private fun setupEventListeners() {
        // This runs on every selection and replaces the key listener on the newly focused card, so
        // the captured index i always belongs to that card.
        onItemViewSelectedListener = OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
            val adapter = (row as CustomListRow).adapter
            // i is the card's position in its own row. In title rows, position 0 is the prepended
            // Subcat card.
            val i = (adapter as ArrayObjectAdapter).indexOf(item)
            rowViewHolder.row.headerItem.name
            val view = itemViewHolder?.view
            view?.setOnKeyListener { _, keyCode, event ->
                // Allow normal d-pad operation for changes in row selection.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT->{
                            if (i == 0)
                                // For example, pressing left on the card at index 0 opens the
                                // menu, while at index 3 nothing extra happens.
                                navigationMenuCallback.navMenuToggle(true)
                        }
                    }
                }
                // Returning false leaves the key unconsumed, so the normal focus movement still
                // takes place.
                false
            }
        }

        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            if (item is Title) {
                val title = item
                // A title whose type is "xxx" skips the detail screen and plays directly, with
                // content_hash passed as the URI extra. Every other title opens the detail screen
                // by id.
                if (title.title_type == "xxx") {
                    val playerIntent = Intent(requireContext(), PlayerActivity::class.java)
                    playerIntent.putExtra("TITLE_TYPE_KEY", title.title_type)
                    playerIntent.putExtra("CLICK_FROM", "play")
                    playerIntent.putExtra("URI_LINK_KEY", title.content_hash)
                    startActivity(playerIntent)
                } else {
                    val detailIntent = Intent(requireContext(), DetailViewActivity::class.java)
                    detailIntent.putExtra("TITLE_ID_KEY", title.title_id)
                    detailIntent.putExtra("TYPE", title.title_type)
                    startActivity(detailIntent)
                }
            } else if (item is ChannelTv) {
                // Channel cards open the TV player with their channel, favorite and category ids.
                // The status extra is fixed to "tv".
                val intent = Intent(requireContext(), PlayerTVTest::class.java)
                intent.putExtra("channel_id", item.channel_id)
                intent.putExtra("favorite_id", item.is_favorite)
                intent.putExtra("cat_id", item.cat_id)
                intent.putExtra("status_id", "tv")
                startActivity(intent)
            } else if (item is Subcat) {
                // Subcat items here are the "N titles" cards prepended by createCardRow. They open
                // the full listing for that category.
                val subIntent = Intent(requireContext(), SubcatActivity::class.java)
                subIntent.putExtra("CAT_TYPE", item.title_type)
                subIntent.putExtra("CAT_ID", item.title_id)
                subIntent.putExtra("CAT_NAME", item.name_title)
                startActivity(subIntent)

            } else {
                // Any other item type only shows its toString() as a toast.
                Utils().showToast(
                    requireContext(),
                    item.toString()
                )
            }
        }
    }

    private fun createRows(category:String) {
        // The session id and the showTitles flag are read from MenuActivity's shared state at the
        // moment of the request.
        val apiLayerMain: MovieCategoryApi = MovieCategoryApi.MovieCategory.movieType_api
        val catMovie: Call<MovieType> = apiLayerMain.movieCategory(
            MenuActivity.sessionId,
            category,
            MenuActivity.showTitles
        )

        catMovie.enqueue(object : Callback<MovieType?> {
            override fun onResponse(call: Call<MovieType?>, response: Response<MovieType?>) {
                // Skips everything once the fragment is no longer added, because adding rows or
                // starting activities needs an attached fragment.
                if (!isAdded) return
                val api_result: String? = response.body()?.status
                val api_msg :String? = response.body()?.message
                val dataMovie: DataMovieType? = response.body()?.data
                val dataResultCat: List<ResultCat>? = dataMovie?.result_cats

                // Rows are added only when both the HTTP call and the body status succeed; a
                // successful body without result_cats adds no rows.
                if (response.isSuccessful && api_result == "ok") {
                    for (filterItem in dataResultCat.orEmpty()) {
                        val listTitle = createCardRow(
                            if (MenuActivity.myLanguageLocale == "th"
                            ) filterItem.cat_name_th else filterItem.cat_name_en,
                            filterItem
                        )
                        mRowsAdapter.add(listTitle)
                    }
                } else {
                    // Only the "no_session" message is acted on. Any other failed status adds no
                    // rows and shows nothing.
                    if (api_msg == "no_session") {
                        Log.d("++ErrorStatus", "$api_result Message :${response.errorBody()}")
                        Toast.makeText(
                            context,
                            "Session Expired, please log in again",
                            Toast.LENGTH_SHORT
                        ).show()
                        // CLEAR_TOP sends the user to the login screen so they can sign in again.
                        val go1stPage = Intent(context, LoginActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        startActivity(go1stPage)
                    }
                }
            }

            // Transport failures, such as no network or a parse error, only show the error message
            // in a toast.
            override fun onFailure(call: Call<MovieType?>, error: Throwable) {
                Utils().showToast(
                    context,
                    error.message
                )
            }
        })
    }

    private fun createCardRow(headTitle: String?, filterItem: ResultCat): Row {
        // This starts as an adapter with no presenter. A category whose item list is null or empty
        // therefore still produces a row with its header but no cards.
        var movieRowAdapter = ArrayObjectAdapter()
        // A display_type of "channel" uses the TV card presenter and ChannelTv items. Any other
        // value uses the title presenter.
        val isChannel = filterItem.display_type == "channel"
        if (isChannel) {
            if (filterItem.channels != null && filterItem.channels.isNotEmpty()) {
                val cardPresenter: Presenter = ImageCardViewPresenterTv(mcontext!!)
                movieRowAdapter = ArrayObjectAdapter(cardPresenter)
                Log.d("sizeData",filterItem.channels.size.toString())

                for (mapChannelTv in filterItem.channels) {
                    movieRowAdapter.add(mapChannelTv)
                }
            }
        } else {
            if (filterItem.titles != null && filterItem.titles.isNotEmpty()) {
                val cardPresenter: Presenter = ImageCardViewPresenterV2(mcontext!!)
                movieRowAdapter = ArrayObjectAdapter(cardPresenter)
                // A leading card links to the whole category. For example, title_count 42 gives
                // the label "42 titles", and its type and id come from cat_type and cat_id.
                val allCategories = Subcat().apply {
                    title_type = filterItem.cat_type
                    title_id = filterItem.cat_id
                    name_title = "${(filterItem.title_count)} titles"
                }
                movieRowAdapter.add(allCategories)

                for (title in filterItem.titles) {
                    movieRowAdapter.add(title)
                    Log.d("data", title!!.recommended_tag)
                }
            }
        }
        val headerItem = HeaderItem(headTitle)
        // The header shows the localized category name chosen in onResponse.
        return CustomListRow(headerItem, movieRowAdapter)
    }

    override fun onDestroy() {
        mRowsAdapter.remove(true)
        super.onDestroy()
    }

    override fun onResume() {
        // The background drawable is reapplied on every resume, because another screen may have
        // changed the shared background manager.
        mBackgroundManager?.setDrawable(resources.getDrawable(R.drawable.bg_color))
        super.onResume()
    }

    fun setNavigationMenuCallback(callback: NavigationMenuCallback) {
        this.navigationMenuCallback = callback
    }
}
