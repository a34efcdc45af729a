/*
 * Builds a home screen as a leanback rows list whose rows come from chained network calls. The
 * slider row goes in at index 0, and its success starts the studio request, whose row goes in at
 * index 1; that success then loads category rows from the shared PageViewModel and appends them as
 * they are observed. For users other than guest, recent and private VOD rows are also fetched and
 * placed at requested indices, or replaced by header name on later loads. Clicks route by item
 * type to the player, detail, subcategory or studio views, and Left on a row's first item reopens
 * the host's menu.
 */
package com.elbedex.tv.leanback.ui.page

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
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
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.adapter.HomeStudios
import com.elbedex.tv.leanback.adapter.slider.HomeSlider
import com.elbedex.tv.leanback.api.CheckVersion
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewPresenterMore
import com.elbedex.tv.leanback.card.ImageCardViewPresenterMorePreview
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.ilnterface.NavigationlayoutCallback
import com.elbedex.tv.leanback.model.DataHome
import com.elbedex.tv.leanback.model.DataStudios
import com.elbedex.tv.leanback.model.HomeSubCatType
import com.elbedex.tv.leanback.model.HomeType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.model.StudioType
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.more.SubcatActivity
import com.elbedex.tv.leanback.ui.page.vod.SampleFragment
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-level, so it outlives any one fragment instance. onCreate sets it, and the row builders
 * read it with !!, so they throw if they run before any onCreate.
 */
private var mcontext: Context? = null

/**
 * Both parameters have defaults, so a no-argument constructor also exists; a fragment rebuilt
 * through that constructor gets "home" and a null background manager.
 */
class SampleFragmentHome(var category: String = "home", var mBackgroundManager: BackgroundManager? = null) : RowsSupportFragment() {
    /**
     * Scoped to the activity, so every fragment of that activity that asks for PageViewModel gets
     * the same instance; the factory's category only counts for whichever fragment creates it
     * first.
     */
    private lateinit var viewModel: PageViewModel
    /**
     * lateinit: it must be set through setNavigationMenuCallback before Left reaches a first item,
     * or reading it throws.
     */
    private lateinit var navigationMenuCallback: NavigationMenuCallback
    private var navigationLayoutCallback: NavigationlayoutCallback? = null
    private var mRowsAdapter: ArrayObjectAdapter? = null
    /**
     * Overwritten by each row builder, so it holds only the header of the last row built.
     */
    lateinit var headerItem: HeaderItem


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setPadding takes raw pixels, not dp.
        this.view?.setPadding(40, 20, 40, 0)
    }

    /**
     * The adapter is in place before any request starts, because the callbacks insert rows into
     * mRowsAdapter at fixed indices. Only CustomListRow has a presenter, and every row built here
     * is one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()
        val factory = PageViewModelFactory(category)
        viewModel = ViewModelProvider(requireActivity(), factory).get(PageViewModel::class.java)
        // With the focus dimmer off and the default select effect disabled, row items are not
        // dimmed; a focused card only zooms by the small factor.
        val fragmentListRow = object : ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false) {
            override fun isUsingDefaultListSelectEffect(): Boolean {
                return false
            }
        }
        fragmentListRow.shadowEnabled = false

        val rowsPresenterSelector = ClassPresenterSelector().apply {
            addClassPresenter(CustomListRow::class.java, fragmentListRow)
        }
        mRowsAdapter = ArrayObjectAdapter(rowsPresenterSelector)
        adapter = mRowsAdapter
        createRowsSlider(MenuActivity.sessionId)

        setupEventListeners()
    }

    /**
     * Runs on every resume, the first included, so users other than guest request vod_recent each
     * time; createRowsSubCat replaces an earlier row with the same header instead of adding a
     * duplicate.
     */
    override fun onResume() {
        Log.d("Resume user", MenuActivity.usermode)

        if(MenuActivity.usermode !="guest") {
            createRowsSubCat("vod_recent", 2)
        }
        super.onResume()
    }

    /**
     * Fragment has no onKeyUp to override, so this runs only if something calls it directly; it
     * stores the elapsed difference in pressedTime and always reports the key as handled.
     */
    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        pressedTime = System.currentTimeMillis() - pressedTime
        Log.d("KeyUp",System.currentTimeMillis().toString());
        return true
    }


    private fun setupEventListeners() {

        // Each selection sets a new key listener on the item view, bound to that item's index in
        // its row, so only index 0 reacts to Left. The listener returns false, so focus still
        // moves as usual. The casts assume a CustomListRow backed by an ArrayObjectAdapter, which
        // every row built here is.
        onItemViewSelectedListener = OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
            mBackgroundManager?.setDrawable(resources.getDrawable(R.drawable.bg_color))
            val listRowAdapter = (row as CustomListRow).adapter as ArrayObjectAdapter
            val getIndex =listRowAdapter.indexOf(item)
            itemViewHolder?.view?.setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Left on the first item of a row opens the side menu
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getIndex == 0) {
                        navigationMenuCallback.navMenuToggle(true)
                        Log.d("KeyAction","open menu")

                    }
                }
                return@setOnKeyListener false
            }

        }
        setOnItemViewClickedListener(OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            if (item is Title) {
                // --> Check Condition

                if (item.cat_type=="live") {
                    // A guest clicking a live title whose title_packages is null, empty or "free"
                    // goes to the player; with any other package value the guest is sent to
                    // LoginActivity instead.
                    if (MenuActivity.usermode.equals("guest") && !item.title_packages.equals("") && (!item.title_packages.isNullOrEmpty() && !item.title_packages.equals("free"))) {
                        requireActivity().baseContext.toast("Please log in to watch!")
                        val intent = Intent(requireActivity().baseContext, LoginActivity::class.java)
                        // NEW_TASK is set because the intent is started from the activity's base
                        // context rather than from the activity itself.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        requireActivity().baseContext.startActivity(intent)
                    } else {
                        val intent = Intent(requireActivity().baseContext, PlayerTVTest::class.java)
                        intent.putExtra("channel_id", item.title_id)
                        intent.putExtra("favorite_id",item.is_favorite)
                        intent.putExtra("cat_id",item.cat_id)
                        intent.putExtra("status_id","tv")
                        startActivity(intent)
                    }
                }
                else {
                    // Titles of any other cat_type open DetailViewActivity with their id and type.
                    val intent  = Intent(requireContext(), DetailViewActivity::class.java)
                    intent.putExtra("TITLE_ID_KEY",item.title_id)
                    intent.putExtra("TYPE",item.title_type)
                    startActivity(intent)
                }

            }
            else if (item is Subcat) {
                val intent  = Intent(requireContext(), SubcatActivity::class.java)
                intent.putExtra("CAT_TYPE", item.title_type)
                intent.putExtra("CAT_ID", item.title_id)
                intent.putExtra("CAT_NAME", item.name_title)
                 startActivity(intent)
            }
            else if(item is DataHome) {
                val TitleID = item.slider_embed_title_id
                val intent = Intent(context, DetailViewActivity::class.java)
                val type = item.slider_cat_type
                intent.putExtra("TITLE_ID_KEY",TitleID)
                intent.putExtra("TYPE",type)
                println(TitleID)
                startActivityForResult(intent, 1)
            }
            else if (item is DataStudios) {
                val studios = item
                val catCode = studios.studio_code
                // vod studios replace this fragment inside browseFrameLayout with a SampleFragment
                // for the studio code; every other studio type opens SubcatActivity.
                if (studios.studio_cat_type.equals("vod")) {
                    replaceSelectedFragment(SampleFragment(catCode, mBackgroundManager),"studio")
                }
                else {
                    val intent = Intent(requireContext(), SubcatActivity::class.java)
                    intent.putExtra("CAT_TYPE", studios.studio_cat_type)
                    intent.putExtra("CAT_ID", studios.studio_code)
                    intent.putExtra("CAT_NAME", studios.studio_name)
                    startActivity(intent)
                }
            }
            else {
                Utils().showToast(requireContext(), item.toString())
            }
        })
    }

    /**
     * Uses the fragment manager this fragment belongs to, so browseFrameLayout must be a container
     * in the host's layout. When the fragment is detached, the manager is null and each ?. call is
     * skipped.
     */
    private fun replaceSelectedFragment(fragment: Fragment, tag: String) {
        val fragmentManager: FragmentManager? = fragmentManager
        var transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
        transaction?.replace(
            R.id.browseFrameLayout,
            fragment
        )
        transaction?.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
        transaction?.commit()
    }

    /**
     * First link of the chain: only a successful response with status "ok" adds the slider row and
     * starts createRowsStudio, so any other outcome leaves the page without studio or category
     * rows. A "no_session" message sends the user to LoginActivity; other failures are only logged
     * or ignored.
     */
    private fun createRowsSlider(getSession : String) {
        val apiInterface = CheckVersion.UserApiUtils.check_api
        val getDataSlider = apiInterface.home_slider(getSession,"home")

        getDataSlider.enqueue(object : Callback<HomeType> {
            override fun onResponse(call: Call<HomeType>, response: Response<HomeType>
            ) {
                // With no body, status is null, and Kotlin's nullable equals then returns false
                // against "ok", so that case falls to the else branch.
                val status = response.body()?.status
                val home_message = response.body()?.message
                // Get Data
                    if (response.isSuccessful && status.equals("ok")) {
                        val dataModel = response.body()?.data
                        mRowsAdapter?.add(0, createCardRowSlider(dataModel))
                        // Call More Data
                        createRowsStudio(getSession)
                    }
                    else {
                        if (home_message =="no_session") {
                            Log.d("++ErrorStatus", status + " Message :" +response.errorBody())
                            Toast.makeText(context,"Session Expired, please log in again",Toast.LENGTH_SHORT).show()
                            val iLogin = Intent(context, LoginActivity::class.java)
                            iLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(iLogin)
                        }
                    }
            }
            override fun onFailure(call: Call<HomeType>, t: Throwable) {
                Log.d("++Error++", "Error" + t.message)
            }
        })
    }

    /**
     * Second link: the studio row goes in at index 1, right after the slider. Then users other
     * than guest request the vod_private row for index 3, and the category rows start loading. A
     * failure or a non-ok status stops the chain here.
     */
    private fun createRowsStudio(getSession: String) {
        val api = MovieCategoryApi.MovieCategory.movieType_api
        val provider = api.studioCategory(getSession)

        provider.enqueue(object : Callback<StudioType> {
            override fun onResponse(call: Call<StudioType>, response: Response<StudioType>
            ) {
                val status = response.body()?.status
                if (response.isSuccessful && status.equals("ok")) {
                    val dataStudios = response.body()?.data
                    mRowsAdapter?.add(1, createCardRowStudio(dataStudios))
                    if(MenuActivity.usermode !="guest") {
                        // Index 3 is only a request. If this response arrives while the adapter
                        // holds just the slider and studio rows (size 2), 2 >= 3 is false and the
                        // row is appended at index 2.
                        createRowsSubCat("vod_private", 3)
                    }
                    createRows()
                }
            }
            override fun onFailure(call: Call<StudioType>, t: Throwable) {
                Log.d("++Error++", "Error" + t.message)
            }
        })
    }

    private fun createRowsSubCat(catType: String, getIndex: Int) {
        val api = MovieCategoryApi.MovieCategory.movieType_api
        // Builds a row only when the server reports at least one title; title_count!! throws when
        // the category or its count is null.
        val provider = api.movieHomeSubcategory(MenuActivity.sessionId, "vod",catType, "recent","20", 1)
         provider.enqueue(object : Callback<HomeSubCatType> {
            override fun onResponse(call: Call<HomeSubCatType>, response: Response<HomeSubCatType>
            ) {
                val status = response.body()?.status
                if (response.isSuccessful && status.equals("ok")) {
                    val data = response.body()?.data?.category
                    if (data?.title_count!! >0) {
                        val row = createCardRow(data)
                        // Matches on the header name, which createCardRow takes from cat_name_th
                        // or cat_name_en, so a repeat response for the same category takes the old
                        // row's place.
                        val same = mRowsAdapter!!.unmodifiableList<Row>().indexOfFirst { it.headerItem?.name == row.headerItem.name }
                        when {
                            // A row of the same name (this catType's earlier row) is replaced in
                            // place. Otherwise, if the adapter already holds getIndex rows, the
                            // new one is inserted at getIndex; else it is appended at the end.
                            same >= 0 -> mRowsAdapter?.replace(same, row)
                            // For example, with slider, studio and three category rows present
                            // (size 5) and getIndex 2, 5 >= 2 holds, so the row goes in at index 2
                            // and pushes the rest down.
                            mRowsAdapter?.size()!! >= getIndex -> {
                                mRowsAdapter?.add(getIndex, row)
                            }
                            else -> {
                                mRowsAdapter?.add(row)
                            }
                        }
                    }
                }
            }
            override fun onFailure(call: Call<HomeSubCatType>, t: Throwable) {
                Log.d("++Error++", "Error" + t.message)
            }
        })
    }

    /**
     * Observes the activity-scoped LiveData with this fragment as owner, so the observer stays
     * until the fragment is destroyed. Each emission first writes the whole unfiltered list as
     * JSON under data_home with a synchronous commit, then appends rows for categories whose
     * title_count is above zero; a null title_count makes the filter's !! throw.
     */
    private fun createRows() {
        viewModel.launchDataHomeLoad()
        viewModel.dataPageHome.observe(this, { cats ->
            // Get Data Home via Filter
            val items = cats?.filter { it.title_count!! > 0 }
            // Keep Local storage
            val gson = Gson()
            val jsonText = gson.toJson(cats)
            val sharedPref = activity?.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
            val lang_share = sharedPref?.edit()
            lang_share?.putString("data_home", jsonText)
            lang_share?.commit()
            // Add category rows
            items?.forEach{ item -> mRowsAdapter?.add(createCardRow(item))}
        })

    }

    /**
     * A null list gives a row with no items under an empty header name.
     */
    private fun createCardRowSlider(dataHomeList: List<DataHome>?
    ): Row {
        val adapter = ArrayObjectAdapter(HomeSlider(mcontext!!))
            if (dataHomeList != null) {
                for (i in dataHomeList) {
                    adapter.add(i)
                }
            }
        headerItem = HeaderItem("")
        return CustomListRow(headerItem, adapter)
    }
    /**
     * Built the same way as the slider row, with HomeStudios cards under a fixed header.
     */
    private fun createCardRowStudio(dataHomeStudios: List<DataStudios>?
    ): Row {
        val adapter = ArrayObjectAdapter(HomeStudios(mcontext!!))
        if (dataHomeStudios != null) {
            for (i in dataHomeStudios) {
                adapter.add(i)
            }
        }
        headerItem = HeaderItem("Content Providers")
        return CustomListRow(headerItem, adapter)
    }

    /**
     * preview, preview_highlight and hero all use the preview card presenter, and any other
     * display_type uses the plain one. Each title gets the category's cat_type and English name
     * copied in, and the click listener reads cat_type to tell live titles apart.
     */
    private fun createCardRow(itemList: ResultCat): Row {
        val adapter = when {
            itemList.display_type == "preview" ||itemList.display_type == "preview_highlight"-> ArrayObjectAdapter(ImageCardViewPresenterMorePreview(mcontext!!))
            itemList.display_type == "hero" -> ArrayObjectAdapter(ImageCardViewPresenterMorePreview(mcontext!!))
            else -> ArrayObjectAdapter(ImageCardViewPresenterMore(mcontext!!))
        }
        itemList.titles.forEach { i ->
            i?.cat_type = itemList.cat_type
            i?.cat_name = itemList.cat_name_en
            adapter.add(i)
            Log.d("resumeSeason",i?.resume_season.toString())
        }
        Log.d("resumeSeason",itemList.titles.toString())
        // When show_more is 1, a Subcat tile is appended at the end; clicking it opens
        // SubcatActivity for this category's type and id.
        if (itemList.show_more ==1) {
            val seemore = Subcat()
            seemore.title_type = itemList.cat_type
            seemore.title_id = itemList.cat_id
            // The tile and the row header use cat_name_th only when the shared locale is "th"; any
            // other value, including an unset one, falls back to cat_name_en.
            if (MenuActivity.myLanguageLocale =="th") {
                seemore.name_title = itemList.cat_name_th
            }
            else {
                seemore.name_title = itemList.cat_name_en
            }
            adapter.add(seemore)

        }
        val lang_name = when (MenuActivity.myLanguageLocale) {
            "th" -> itemList.cat_name_th
            else -> itemList.cat_name_en
        }

        headerItem = HeaderItem(lang_name)

        return CustomListRow(headerItem, adapter)
    }

    override fun onDestroy() {
        // Clears the activity-scoped LiveData so that later home fragments of this activity
        // receive null instead of the old list once the post is delivered. In createRows, a null
        // emission adds no rows but still writes the JSON text null under data_home.
        viewModel.dataPageHome.postValue(null)
        mRowsAdapter?.remove(true)
        super.onDestroy()
    }

    /**
     * Called from Pagetest.onAttachFragment; it must run before the first Left-key press on a
     * first item reads the lateinit field.
     */
    fun setNavigationMenuCallback(callbackNav: NavigationMenuCallback) {
        this.navigationMenuCallback = callbackNav
    }

    // Attach with a fixed density and font scale
    override fun onAttach(newBase: Context) {
        val config: Configuration = newBase.resources.configuration
        val metrics = newBase.resources.displayMetrics
        // Screens above 200 dpi are laid out as DENSITY_HIGH with density 1.5. On a 320 dpi
        // screen, 40 dp then becomes 60 px instead of 80.
        if (metrics.densityDpi > 200) {
            config.densityDpi = DisplayMetrics.DENSITY_HIGH
            config.setTo(config)
            metrics.density = 1.5f
            metrics.setTo(metrics)
        }
        // The font scale is forced to 1, whatever the system text-size setting is.
        if (config.fontScale != 1.0f) config.fontScale = 1.0f
        // Updates the host context's own Resources object, so the override applies to other users
        // of those resources, not only to this fragment.
        newBase.resources.updateConfiguration(config, metrics)
        super.onAttach(newBase.createConfigurationContext(config));
    }



}
