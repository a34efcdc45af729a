/*
 * Builds a Leanback rows screen for one category, where each category the API returns becomes a
 * horizontal row of cards. The rows adapter is attached at construction. onCreate stores the
 * context in fragmentliveboxContext, starts the asynchronous request and registers the listeners.
 * When a response with status "ok" arrives, createCardRow picks a presenter and a card order for
 * each category, and the row is appended. Pressing Left on a row's first card opens the navigation
 * menu through a callback that must be set beforehand. Clicks route to the player, the detail
 * screen or the subcategory list.
 */
package com.elbedex.tv.leanback.ui.elbedex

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
import androidx.leanback.widget.Row

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.adapter.slider.HomeSlider
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewPresenter
import com.elbedex.tv.leanback.card.ImageCardViewPresenterMore
import com.elbedex.tv.leanback.card.ImageCardViewPresenterTv
import com.elbedex.tv.leanback.card.ImageCardViewResumePresenterMore
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.more.SubcatActivity
import com.elbedex.tv.leanback.ui.page.PageViewModel
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * category is the key sent to the category API. mBackgroundManager, when given, gets its
 * background drawable in onResume.
 */
class Fragmentlivebox(
    var category: String = "exclusive",
    var mBackgroundManager: BackgroundManager? = null
) : RowsSupportFragment() {


    /**
     * Small zoom factor with focus dimming off.
     */
    private var mRowsAdapter: ArrayObjectAdapter? =
        ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false))

    /**
     * Must be set through setNavigationMenuCallback before the user presses Left on a first card;
     * otherwise the lateinit access throws.
     */
    private lateinit var navigationMenuCallback: NavigationMenuCallback

    private var viewModel: PageViewModel? = null

    lateinit var headerItem: HeaderItem

    init {
        // Because the adapter is attached at construction, rows that the network callback adds
        // later appear without the adapter being reassigned.
        this.adapter = mRowsAdapter
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.setPadding(80, 20, 20, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored before the request starts because the row builders read fragmentliveboxContext
        // when the response arrives.
        requireContext().also { fragmentliveboxContext = it }

        createRowsRecommen()


        setupEventListeners()
    }

    private fun setupEventListeners() {

        // Runs on every selection. The cast holds because every row added here comes from
        // createCardRow, which returns a CustomListRow. The item's position in its row is captured
        // for the key listener.
        onItemViewSelectedListener =
            OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->


                val listRow: CustomListRow = row as CustomListRow
                val listRowAdapter: ArrayObjectAdapter =
                    listRow.getAdapter() as ArrayObjectAdapter
                val index: Int = listRowAdapter.indexOf(item)

                // Check if itemViewHolder is not null and itemViewHolder.view is not null
                if (itemViewHolder != null) {
                    val view = itemViewHolder.view
                    if (view != null) {

                        // Pressing left on the first item of a row opens the navigation menu
                        view.setOnKeyListener { v, keyCode, event ->
                            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                // index is fixed at selection time. Each selection installs a new
                                // listener on that card, replacing the earlier one. Returning
                                // false lets the key event go on, so focus still moves as usual.
                                // In rows that start with a More card, index 0 is that card.
                                if (index == 0) {
                                    navigationMenuCallback.navMenuToggle(true)
                                }
                            }
                            false
                        }
                    }
                }

            }

        onItemViewClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->


            if (item is Title) {
                // A title whose type equals "xxx" goes straight to PlayerActivity, with
                // content_hash as the link and CLICK_FROM set to "play". Every other title opens
                // DetailViewActivity with its id and type.
                if (item.title_type == "xxx") {

                    Intent(requireContext(), PlayerActivity::class.java).also {
                        it.putExtra("TITLE_TYPE_KEY", item.title_type)
                        it.putExtra("CLICK_FROM", "play")
                        it.putExtra("URI_LINK_KEY", item.content_hash)
                    }.also { startActivity(it) }

                } else {
                    Intent(requireContext(), DetailViewActivity::class.java).apply {
                        putExtra("TITLE_ID_KEY", item.title_id)
                        putExtra("TYPE", item.title_type)
                    }.also { startActivity(it) }
                }


            } else if (item is Subcat) {
                // Subcat items are the More cards built in createCardRow. They open SubcatActivity
                // with the category type, id and display name.
                Intent(requireContext(), SubcatActivity::class.java).also {
                    it.putExtra("CAT_TYPE", item.title_type)
                    it.putExtra("CAT_ID", item.title_id)
                    it.putExtra("CAT_NAME", item.name_title)
                }.also { startActivity(it) }
            } else {
                Utils().showToast(
                    requireContext(),
                    item.toString()
                )
            }
        }
    }


    private fun createRowsRecommen() {

        // The session id and showTitles are read from MenuActivity when the request is built.
        val api = MovieCategoryApi.MovieCategory.movieType_api

        // Perform the API call asynchronously
        val call = api.movieCategory(
            MenuActivity.sessionId, category, MenuActivity.showTitles
        )
        call.enqueue(object : Callback<MovieType> {
            override fun onResponse(
                call: Call<MovieType>,
                response: Response<MovieType>
            ) {
                // The callback can arrive after the fragment is detached. Returning early keeps
                // requireContext and startActivity from running on a fragment that is not
                // attached.
                if (!isAdded) return
                val movieList = response.body()
                val status = movieList?.status
                val message = response.body()?.message
                // Rows are built only on HTTP success with status "ok". They are appended in
                // result_cats order; no result_cats adds no rows.
                if (response.isSuccessful && status == "ok") {

                    val resultCats = response.body()?.data?.result_cats
                    for (resultCat in resultCats.orEmpty()) {
                        // Each header uses cat_name_th when MenuActivity.myLanguageLocale is "th",
                        // and cat_name_en otherwise.
                        mRowsAdapter?.add(
                            createCardRow(
                                if (MenuActivity.myLanguageLocale == "th") resultCat.cat_name_th else resultCat.cat_name_en,
                                resultCat
                            )
                        )
                    }

                } else if (message == "no_session") {
                    // Reached only when the success check fails and message is "no_session": the
                    // user sees a toast and is sent to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
                    // Other unsuccessful responses add no rows and show nothing.
                    Log.d(
                        "++ErrorStatus",
                        status + " Message :" + response.errorBody()
                    )
                    Toast.makeText(
                        context,
                        "Session Expired, please log in again",
                        Toast.LENGTH_SHORT
                    ).show()

                    // Navigate to the login activity
                    Intent(context, LoginActivity::class.java).also {
                        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }.also { startActivity(it) }
                }
            }

            override fun onFailure(call: Call<MovieType>, t: Throwable) {
                // Failures are only logged, and only when the throwable has a message; no rows are
                // added.
                t.message?.let {
                    Log.d(
                        "Error Connect API : ",
                        it
                    )
                }
            }
        })

    }

    private fun createCardRowSlider(dataHomeList: ResultCat): Row {
        // Puts every title of the category on a HomeSlider row under the fixed header "Live Box +"
        // and keeps that header in headerItem.
        val cardPresenterHomeSlide = HomeSlider(fragmentliveboxContext!!)
        val mAdapter = ArrayObjectAdapter(cardPresenterHomeSlide)
        dataHomeList.titles?.forEach {
            mAdapter.add(it)
        }

        headerItem = HeaderItem("Live Box +")
        return CustomListRow(
            headerItem,
            mAdapter
        )

    }

    /**
     * Chooses the layout in this order. Non-empty channels use the TV presenter and list only the
     * channels. cat_id "continuewatching" lists the titles, then a More card. Any other category
     * puts the More card first, then the titles. Example: an ordinary category with three titles
     * gives four cards with the Subcat at index 0, so Left on it opens the menu. A
     * "continuewatching" category with three titles puts the Subcat at index 3.
     */
    private fun createCardRow(headTitle: String?, itemList: ResultCat): Row {

        // Every branch below replaces this adapter that has no presenter, so the returned row
        // always has a presenter.
        var mAdapter = ArrayObjectAdapter()
        if (!itemList.channels.isNullOrEmpty()) {
            val cardPresenter = ImageCardViewPresenter(
                fragmentliveboxContext!!,
                R.style.DefaultCardTheme
            )

            val cardPresenterTV = ImageCardViewPresenterTv(fragmentliveboxContext!!)
            mAdapter = ArrayObjectAdapter(cardPresenterTV)
            Log.d("sizeData",itemList.channels.size.toString())
            for (item in itemList.channels) {
                mAdapter.add(item)
            }

        }
        else if (itemList.cat_id == "continuewatching") {
            val cardPresenterResume =
                ImageCardViewResumePresenterMore(fragmentliveboxContext!!)
            mAdapter = ArrayObjectAdapter(cardPresenterResume)
            itemList.titles?.forEach {
                // Each title is tagged with the category type and the English category name,
                // whatever the locale, before it is added.
                it?.cat_type = itemList.cat_type
                it?.cat_name = itemList.cat_name_en

                mAdapter.add(it)

            }

            //Add the 'More' entry last
            val listSubcat = Subcat()
            // The More card is a Subcat that carries the category type and id, with its name
            // localised like the row header.
            listSubcat.apply {
                title_type = itemList.cat_type
                title_id = itemList.cat_id
                name_title =
                    if (MenuActivity.myLanguageLocale == "th") itemList.cat_name_th else itemList.cat_name_en
            }
            mAdapter.add(listSubcat)

        } else {

            val cardPresenterBasic = ImageCardViewPresenter(
                requireContext(),R.style.MovieCardBasicTheme
                )
            val cardPresenterMore =
                ImageCardViewPresenterMore(fragmentliveboxContext!!)
            mAdapter = ArrayObjectAdapter(cardPresenterMore)
            Log.d("resumeSeason",itemList.titles.toString())
            //Add the 'More' entry first
            val listSubcat = Subcat()
            listSubcat.apply {
                title_type = itemList.cat_type
                title_id = itemList.cat_id
                name_title =
                    if (MenuActivity.myLanguageLocale == "th") itemList.cat_name_th else itemList.cat_name_en
            }
            mAdapter.add(listSubcat)

            itemList.titles?.forEach {
                it?.cat_type = itemList.cat_type
                it?.cat_name = itemList.cat_name_en

                mAdapter.add(it)
                Log.d("resumeSeason",it?.resume_season.toString())
            }


        }

        val item = HeaderItem(headTitle)
        return CustomListRow(item, mAdapter)

    }

    override fun onDestroy() {
        mRowsAdapter?.remove(true)

        super.onDestroy()
    }

    override fun onResume() {
        // Set before super.onResume, so it applies on every resume. Without a BackgroundManager
        // nothing changes.
        mBackgroundManager?.drawable = resources.getDrawable(R.drawable.bg_color)
        super.onResume()
    }


    fun setNavigationMenuCallback(callback: NavigationMenuCallback) {
        navigationMenuCallback = callback
    }


}
