/*
 * Shows one category page of video rows on a TV browse screen: onCreate sets up a presenter
 * selector, asks the movie-category API for the page's categories and adds one card row per
 * non-empty category when the reply arrives. Selecting a card arms a key listener that opens the
 * navigation menu on left from the first card. Clicking a card routes by item type to the player,
 * live TV player, login, detail, external link or subcategory screen. createCardRow stamps
 * category data onto each title, and the click handler later reads it. onAttach pins screen
 * density and font scale before the fragment gets its context.
 */
package com.elbedex.tv.leanback.ui.page.vod

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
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
import com.elbedex.tv.leanback.card.ImageCardViewPresenterMore
import com.elbedex.tv.leanback.card.ImageCardViewPresenterMorePreview
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.model.DataBanner
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.toast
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
 * Shared by every instance in this module and overwritten by each onCreate; createCardRow reads it
 * with !!, so rows can only be built after some onCreate has run.
 */
internal var mcontext: Context?= null

class SampleFragment (var category: String = "",
                      var mBackgroundManager: BackgroundManager? = null)
    : RowsSupportFragment() {
    /**
     * Placeholder adapter; onCreate replaces both this and the fragment's adapter with one driven
     * by a presenter selector.
     */
    private var mRowsAdapter: ArrayObjectAdapter = ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL,false))

    init {
        adapter = mRowsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setPadding takes pixels: 80 left, 20 top, 20 right, none at the bottom.
        this.view?.setPadding(80, 20, 20, 0)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()
        // Returning false turns off the presenter's default select-level effect on the cards in
        // each row.
        var listRow = object : ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false) {
            override fun isUsingDefaultListSelectEffect(): Boolean {
                return false
            }
        }

        listRow.shadowEnabled = false
        // Only CustomListRow has a presenter here, so every added row must be a CustomListRow;
        // createCardRow always returns one, which also keeps the cast in the selection listener
        // valid.
        val boxRowPresenter = ClassPresenterSelector().addClassPresenter(CustomListRow::class.java, listRow)
        mRowsAdapter = ArrayObjectAdapter(boxRowPresenter)
        adapter = mRowsAdapter
        // The request is asynchronous, so the adapter starts empty and rows appear only when the
        // reply arrives.
        createRows(category)
        setupEventListeners()

    }

    private fun setupEventListeners() {
        onItemViewSelectedListener = OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
            val listRow = row as CustomListRow
            val listRowAdapter = listRow.adapter as ArrayObjectAdapter
            // The index is taken when the card is selected and captured by the key listener below,
            // so the left-key check uses the position at selection time.
            val currentPosition = listRowAdapter.indexOf(item)
            val headTitle = rowViewHolder.row.headerItem.name

            // Pressing left on the first card of a row opens the navigation menu
            itemViewHolder?.view?.setOnKeyListener{ _, keyCode, event ->

                if ((event.action== KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    && currentPosition == 0) {
                    // navigationMenuCallback is lateinit; setNavigationMenuCallback must have been
                    // called before this runs, or the access throws.
                    navigationMenuCallback.navMenuToggle(true)
                }
                // Returning false leaves the key unconsumed, so normal focus movement still
                // happens after the menu toggle.
                false
            }
        }


        onItemViewClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->

            if (item is Title) {
                // A title whose type equals this literal plays directly, with content_hash passed
                // as the link.
                if (item.title_type == "xxx"){

                    val intent = Intent(requireActivity().baseContext, PlayerActivity::class.java)
                    intent.putExtra("TITLE_TYPE_KEY", item.title_type)
                    intent.putExtra("CLICK_FROM", "play")
                    intent.putExtra("URI_LINK_KEY", item.content_hash)
                    startActivity(intent)


                }
                else if (item.cat_type == "live") {
                    // cat_type comes from the row's category via createCardRow. A guest is sent to
                    // log in when title_packages holds anything other than "free", while a null,
                    // empty or "free" package plays straight away.
                    if (MenuActivity.usermode == "guest" && item.title_packages != "" && !item.title_packages.isNullOrEmpty() && item.title_packages != "free") {
                        requireActivity().baseContext.toast("Please log in to watch!")

                        val intent = Intent(requireActivity().baseContext, LoginActivity::class.java)
                        // The login screen is started from the base context rather than the
                        // activity, which requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        requireActivity().baseContext.startActivity(intent)

                    } else {

                        val intent = Intent(requireActivity().baseContext, PlayerTVTest::class.java)
                        intent.putExtra("channel_id", item.title_id)
                        intent.putExtra("favorite_id", item.is_favorite)
                        intent.putExtra("cat_id", item.cat_id)
                        intent.putExtra("status_id", "tv")

                        startActivity(intent)

                    }
                } else {
                    // Any other title opens the detail screen with its id, type and category id.
                    val intent = Intent(requireActivity().baseContext, DetailViewActivity::class.java)

                    intent.putExtra("TITLE_ID_KEY",item.title_id)
                    intent.putExtra("TYPE",item.title_type)
                    intent.putExtra("cat_id",item.cat_id)

                    startActivity(intent)
                }
            }else if (item is DataBanner) {
                // A banner opens its click_url in whichever app handles that URI.
                val intent =  Intent(Intent.ACTION_VIEW);
                intent.data = Uri.parse(item.click_url);
                startActivity(intent);
            } else if (item is Subcat){
                // Subcat items are the trailing "more" cards built by createCardRow, carrying the
                // category's type, id and English name.
                val intent = Intent(requireContext(), SubcatActivity::class.java)
                intent.putExtra("CAT_TYPE",item.title_type)
                intent.putExtra("CAT_ID",item.title_id)
                intent.putExtra("CAT_NAME",item.name_title)

                startActivity(intent)
            } else {
                // Item types not matched above only show their string form.
                Utils().showToast(requireContext(),item.toString())
            }
        }
    }

    private fun createRows(category:String) {
        var movie = MovieCategoryApi.MovieCategory.movieType_api.movieCategory(MenuActivity.sessionId, category, MenuActivity.showTitles)

        movie.enqueue(object : Callback<MovieType> {
            override fun onResponse(call: Call<MovieType>, response: Response<MovieType>) {
                val status = response.body()?.status
                val resultCats: List<ResultCat>? = response.body()?.data?.result_cats

                // status must equal "ok" exactly, case included. A null body gives a null status,
                // which fails this check, so no rows are added.
                if (response.isSuccessful && status.equals("ok", ignoreCase = false)) {

                    // Categories with null or empty titles get no row, and a null result_cats
                    // with status ok adds none.
                    for (resultCat in resultCats?.filter { !it.titles.isNullOrEmpty() }.orEmpty()) {

                        // The locale "th" picks cat_name_th; any other value falls back to
                        // cat_name_en.
                        val language = MenuActivity.myLanguageLocale
                        val cat_name: String?

                        if (language == "th") {
                            cat_name = resultCat.cat_name_th
                        } else {
                            cat_name = resultCat.cat_name_en
                        }

                        // Rows are appended in the order the API returns the categories.
                        mRowsAdapter.add(createCardRow(cat_name, resultCat))
                    }
                }

            }

            override fun onFailure(call: Call<MovieType>, t: Throwable) {
                // A network or parsing failure only shows its message, and the page stays empty.
                Utils().showToast(context, t.message)
            }
        })
    }

    private fun createCardRow(headTitle: String?, itemSet: ResultCat): Row {
        val headerItem = HeaderItem(headTitle)
        val cardPresenterVOD = ImageCardViewPresenterMore(mcontext!!)
        val cardPresenterVODPreview = ImageCardViewPresenterMorePreview(mcontext!!)
        val homeSlider = HomeSlider(mcontext!!)

        // "preview", "preview_highlight" and "hero" all use the preview card presenter; any other
        // display_type, null included, uses the standard card.
        val listRowAdapter = when {
            itemSet.display_type == "preview" || itemSet.display_type == "preview_highlight" -> {
                ArrayObjectAdapter(cardPresenterVODPreview)
            }
            itemSet.display_type == "hero" -> {
                ArrayObjectAdapter(cardPresenterVODPreview)
            }
            else -> {
                ArrayObjectAdapter(cardPresenterVOD)
            }
        }

        for (title in itemSet.titles) {
            // The click listener routes on cat_type, so each title inherits its category's type
            // here; cat_name always takes the English name.
            title?.cat_type = itemSet.cat_type
            title?.cat_name = itemSet.cat_name_en
            listRowAdapter.add(title)
            Log.d("resumeSeason", title?.resume_season.toString())

        }

        Log.d("resumeSeason", itemSet.titles.toString())

        // When show_more is 1, a trailing "more" card is added, so a category with 10 titles
        // yields 11 cards.
        if (itemSet.show_more == 1) {
            val model = Subcat()
            model.title_type = itemSet.cat_type
            model.title_id = itemSet.cat_id
            model.name_title = itemSet.cat_name_en
            listRowAdapter.add(model)
        }


        return CustomListRow(headerItem, listRowAdapter)
    }

    override fun onDestroy() {
        mRowsAdapter.remove(true)
        super.onDestroy()
    }

    override fun onResume() {
        // Set before super.onResume so the background is in place when the page shows; nothing
        // happens when no BackgroundManager was passed.
        mBackgroundManager?.drawable = resources.getDrawable(R.drawable.bg_color)
        super.onResume()
    }
    private lateinit var navigationMenuCallback: NavigationMenuCallback
    fun setNavigationMenuCallback(callback: NavigationMenuCallback ) {
        this.navigationMenuCallback = callback
    }

    override fun onAttach(newBase: Context) {
        val configuration = newBase.resources.configuration
        val displayMetrics = newBase.resources.displayMetrics
        // Screens above 200 dpi are drawn as DENSITY_HIGH (240) at scale 1.5. A 320 dpi screen
        // then renders 1.5 px per dp instead of 2, while a 160 dpi screen is left unchanged.
        if (displayMetrics.densityDpi > 200) {
            configuration.densityDpi = DisplayMetrics.DENSITY_HIGH
            configuration.setTo(configuration)
            displayMetrics.density = 1.5f
            displayMetrics.setTo(displayMetrics)
        }
        if (configuration.fontScale != 1f)//0.85 small size, 1 normal size, 1,15 big etc
        {
            // Font scale is forced to 1, so the system text-size setting does not resize text in
            // this fragment.
            configuration.fontScale = 1f
        }
        newBase.resources.updateConfiguration(
            configuration,
            displayMetrics
        )
        // The fragment attaches to a context built from the altered configuration, so its views
        // inflate with the pinned density and font scale.
        val contextApplication = newBase.createConfigurationContext(configuration)
        super.onAttach(contextApplication)
    }
}
