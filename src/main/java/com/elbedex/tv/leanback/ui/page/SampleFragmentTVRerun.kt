/*
 * Shows server channel categories as rows of channel cards for the rerun page, leaving out any
 * category named "Favorites". onCreate stores the context in the shared rerunContext, starts the
 * asynchronous category request and installs the listeners, and each category with channels
 * becomes a CustomListRow. Clicking a channel stores its id, English name and icon in shared
 * preferences, records its id in chid, and then shows an AnimatingDialogFragment. A left press on
 * the first card of a row opens the navigation menu through the callback set by
 * setNavigationMenuCallback.
 */
package com.elbedex.tv.leanback.ui.page

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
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
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * category is passed to movieCategory as the requested category; mBackgroundManager, if set, gets
 * the page background on each resume.
 */
class SampleFragmentTVRerun(
    var category: String = "livetv",
    var mBackgroundManager: BackgroundManager? = null
) : RowsSupportFragment() {
    /**
     * This uses a medium zoom factor where SampleFragmentTV uses a large one; the focus dimmer is
     * still off.
     */
    private val mRowsAdapter: ArrayObjectAdapter = ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM, false))

    init {
        // Set at construction, so the adapter exists before the view and rows can be appended
        // whenever the response arrives.
        adapter = mRowsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds 50 pixels of padding on the left and top only.
        this.view?.setPadding(50, 50, 0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stored before createRows, because createCardRow dereferences it with !! when rows are
        // built.
        rerunContext = requireContext()

        createRows(category)

        setupEventListeners()
    }

    private fun setupEventListeners() {
        onItemViewSelectedListener =
            OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
                val sample = (row as CustomListRow)
                val arrayObjectAdapter: ArrayObjectAdapter = sample.adapter as ArrayObjectAdapter
                // The position is captured when the card is selected; only a card at index 0 makes
                // the key listener below toggle the menu.
                val currentPosition = arrayObjectAdapter.indexOf(item)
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
                    // false keeps the key unconsumed, so normal focus handling still runs.
                    false
                })
            }

        onItemViewClickedListener =
            OnItemViewClickedListener { viewHolder, item, rowViewHolder, row ->
                if (item is ChannelTv) {

                    // Both preference edits use commit, which writes synchronously, so the values
                    // are stored before the dialog is shown; each later click overwrites them.
                    val editor =
                        context!!.getSharedPreferences("Channel_id", Context.MODE_PRIVATE)
                            .edit()
                    editor.putString("ch_id", item.channel_id)
                    // Only the English channel name is stored, whatever the locale.
                    editor.putString("ch_name", item.channel_name_en)
                    editor.commit()

                    val iconEditor =
                        context!!.getSharedPreferences("Channel_icon", Context.MODE_PRIVATE)
                            .edit()
                    iconEditor.putString("ch_icon", item.channel_icon)
                    iconEditor.commit()


                    // chid is package-level state, so it holds the last clicked channel id for
                    // other code in this package.
                    chid = item.channel_id
                    val fm: FragmentManager = fragmentManager!!
                    val ft = fm.beginTransaction()
                    val dialogFragment: DialogFragment =
                        AnimatingDialogFragment()
                    // Each click shows a new dialog under the tag "dialog".
                    dialogFragment.show(ft, "dialog")

                } else {
                    Utils().showToast(requireContext(), item.toString())
                }

            }
    }

    private fun createRows(category: String) {
        // The session id and showTitles come from MenuActivity's shared fields; the cast matches
        // the callback's type.
        val listCall: Call<MovieType?> = MovieCategoryApi.MovieCategory.movieType_api.movieCategory(
            MenuActivity.sessionId, category, MenuActivity.showTitles
        ) as Call<MovieType?>
        listCall.enqueue(object : Callback<MovieType?> {
            override fun onResponse(call: Call<MovieType?>, response: Response<MovieType?>) {
                val status: String? = response.body()?.status
                val result_cats = response.body()?.data?.result_cats
                // Only a successful response whose status is "ok" adds rows; anything else leaves
                // the page with no rows and no message.
                if (response.isSuccessful) {

                    if (status == "ok") {
                        // Drops categories without channels and any whose English name equals
                        // "Favorites"; the comparison is case-sensitive, so "favorites" would
                        // stay.
                        val filteredCats = result_cats?.filter { it ->
                            !it.channels.isNullOrEmpty() && it.cat_name_en != "Favorites"
                        }
                        // Rows keep the server's order, titled with cat_name_th for locale "th"
                        // and cat_name_en otherwise.
                        filteredCats!!.forEach { it ->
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
                // Any request failure is reported only as a toast of its message.
                Utils().showToast(context, t.message)
            }
        })

    }

    /**
     * Builds one titled row of the category's channels in server order; the !! depends on the
     * filter having kept only categories with channels.
     */
    private fun createCardRow(headTitle: String, filterItem: ResultCat): Row {
        val headerItem = HeaderItem(headTitle)
        ImageCardViewPresenter(rerunContext!!, R.style.DefaultCardTheme)
        val imageCardViewPresenter = ImageCardViewPresenterTv(rerunContext!!)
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

    override fun onResume() {
        // Sets the background before super.onResume; a null manager leaves it as it was.
        mBackgroundManager?.setDrawable(resources.getDrawable(R.drawable.bg_color))
        super.onResume()
    }

    private lateinit var navigationMenuCallback: NavigationMenuCallback
    /**
     * Must be called before a left press on a first card, or reading the lateinit field throws
     * UninitializedPropertyAccessException.
     */
    fun setNavigationMenuCallback(callback: NavigationMenuCallback) {
        navigationMenuCallback = callback
    }

}
