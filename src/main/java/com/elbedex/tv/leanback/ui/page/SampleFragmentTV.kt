/*
 * Shows channel categories fetched from the server as rows of channel cards on a TV screen.
 * onCreate stores the context in the shared tvContext, starts an asynchronous category request and
 * installs the listeners. When the response arrives, each category with channels becomes a
 * CustomListRow appended to mRowsAdapter. Selecting a card arms a key listener that opens the
 * navigation menu on a left press at the first card of a row, and clicking a channel starts
 * PlayerTVTest with its ids.
 */
package com.elbedex.tv.leanback.ui.page

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener

import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Row

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewPresenter
import com.elbedex.tv.leanback.card.ImageCardViewPresenterTv
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.DataBanner
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * category is sent to movieCategory as the requested category; mBackgroundManager, when given,
 * receives the page background on every resume.
 */
class SampleFragmentTV(
    var category: String = "livetv",
    var mBackgroundManager: BackgroundManager? = null
) : RowsSupportFragment() {
    /**
     * Every row added to this adapter is a CustomListRow, which the selection listener's cast
     * depends on.
     */
    private val mRowsAdapter: ArrayObjectAdapter = ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false))

    init {
        // Assigned at construction so the fragment has its adapter before any view exists; rows
        // are appended into it later.
        adapter = mRowsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Padding is in pixels: 50 on the left and top, none on the right and bottom.
        this.view?.setPadding(50, 50, 0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be stored before createRows, because createCardRow reads it with !! when the
        // response arrives.
        tvContext = requireContext()

        // Returns at once; rows are added later, when the request completes.
        createRows(category)

        setupEventListeners()
    }


    private fun setupEventListeners() {
        onItemViewSelectedListener =
            OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
                val sample = (row as CustomListRow)
                val arrayObjectAdapter: ArrayObjectAdapter = sample.adapter as ArrayObjectAdapter
                // The position is taken once at selection, so the key listener below keeps this
                // card's index in its row, e.g. 0 for the first card.
                val currentPosition = arrayObjectAdapter.indexOf(item)
                val totalCount = (sample.adapter as ArrayObjectAdapter).size()
                val rowIndex = rowViewHolder.row.headerItem.name

                // Pressing left on the first card of a row opens the navigation menu
                itemViewHolder?.view?.setOnKeyListener(OnKeyListener { _, keyCode, keyEvent ->
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                if (currentPosition == 0) {
                                    navigationMenuCallback.navMenuToggle(true)
                                }
                            }
                        }
                    }
                    // Returning false leaves the key unconsumed, so the default focus movement
                    // still runs after the menu toggles.
                    false
                })
            }

        // There are three cases by item type: a channel opens the player, a banner opens its
        // click_url in whatever app handles ACTION_VIEW, and anything else is only echoed in a
        // toast.
        setOnItemViewClickedListener(OnItemViewClickedListener { viewHolder, item, rowViewHolder, row ->
            if (item is ChannelTv) {
                val intent = Intent(activity!!.baseContext, PlayerTVTest::class.java)
                // The player receives the channel and category ids under these extra keys.
                intent.putExtra("channel_id", item.channel_id)
                intent.putExtra("cat_id", item.cat_id)
                startActivity(intent)
            } else if (item is DataBanner) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(item.click_url)
                startActivity(intent)
            } else {
                Utils().showToast(requireContext(), item.toString())
            }

        })
    }


    private fun createRows(category: String) {
        // The session id and showTitles flag come from MenuActivity's shared fields, and the
        // result is cast so the callback types match.
        val listCall: Call<MovieType?> = MovieCategoryApi.MovieCategory.movieType_api.movieCategory(
            MenuActivity.sessionId, category, MenuActivity.showTitles
        ) as Call<MovieType?>

        listCall.enqueue(object : Callback<MovieType?> {
            override fun onResponse(call: Call<MovieType?>, response: Response<MovieType?>) {
                val status: String? = response.body()?.status
                val result_cats = response.body()?.data?.result_cats
                // A non-successful HTTP response adds no rows and shows no message.
                if (response.isSuccessful) {

                    // Only an "ok" status adds rows; any other status leaves the page empty
                    // with no message.
                    if (status == "ok") {
                        // Categories with a null or empty channel list are dropped, so each row
                        // built has at least one card; a null result_cats adds no rows.
                        val filteredCats = result_cats?.filter { it ->
                            !it.channels.isNullOrEmpty()
                        }
                        // Rows keep the server's order; a locale of exactly "th" picks
                        // cat_name_th, and any other value picks cat_name_en.
                        filteredCats?.forEach { it ->
                            mRowsAdapter.add(
                                createCardRow(
                                    if (MenuActivity.myLanguageLocale == "th" ) {
                                        it.cat_name_th
                                    } else {
                                        it.cat_name_en
                                    }
                                    , it
                                )
                            )
                        }

                    }
                }
            }

            override fun onFailure(call: Call<MovieType?>, t: Throwable) {
                // Network or parsing failures show the throwable's message as a toast.
                Utils().showToast(context, t.message)
            }
        })

    }

    /**
     * Builds one titled row whose adapter holds the category's channels in server order; the !!
     * relies on onResponse having kept only categories with channels.
     */
    private fun createCardRow(headTitle: String, filterItem: ResultCat): Row {
        val headerItem = HeaderItem(headTitle)
        ImageCardViewPresenter(tvContext!!, R.style.DefaultCardTheme)
        val imageCardViewPresenter = ImageCardViewPresenterTv(tvContext!!)
        val listRowAdapter = ArrayObjectAdapter(imageCardViewPresenter)

        filterItem.channels!!.forEach { it: ChannelTv ->
            listRowAdapter.add(it)
        }

        return CustomListRow(headerItem, listRowAdapter)
    }


    override fun onDestroy() {
        mRowsAdapter.remove(true)
        super.onDestroy()
    }

    /**
     * Must be called before the user presses left on a first card; otherwise reading the lateinit
     * field throws UninitializedPropertyAccessException.
     */
    fun setNavigationMenuCallback(callback: NavigationMenuCallback) {
        navigationMenuCallback = callback
    }

    override fun onResume() {
        // With no background manager, the background is left unchanged.
        mBackgroundManager?.setDrawable(resources.getDrawable(R.drawable.bg_color))
        super.onResume()
    }

    private lateinit var navigationMenuCallback: NavigationMenuCallback

}
