/*
 * Shows one category's live channels as a four-column grid of cards and opens the player when a
 * card is clicked. onCreate reads the category from the fragment arguments and the session id from
 * shared preferences, then sends a single asynchronous request. The Retrofit callback filters the
 * returned titles and installs them as the grid's adapter, so the grid stays empty until the
 * response arrives. The click listener checks the user mode before starting the player.
 */
package com.elbedex.tv.leanback.ui.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Row

import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewPresenterMorePreview
import com.elbedex.tv.leanback.model.SubCatType
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-level context that the click listener and createCardRow use. Each onCreate overwrites it,
 * so every instance in this file shares the most recent value.
 */
private var mcontext: Context? = null

class SubcatFragmentLive : VerticalGridSupportFragment() {
    private var sessionId: String? = null
    private val ZOOM_FACTOR = 1
    private val COLUMNS = 4
    private var mAdapter: ArrayObjectAdapter? = null

    private var section_id: String? = null
    private var cat_type: String? = null
    private var cat_id: String? = null

    private var cat_name: String? = null
    private var sort_name: String? = null

    lateinit var mBackgroundManager: BackgroundManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()
        arguments?.let { args ->
            section_id = args.getString(SECTIONID_KEY)
            cat_type = args.getString(CatType_KEY)
            cat_id = args.getString(CatID_KEY)
            cat_name = args.getString(CatName_KEY)
            sort_name = args.getString("sort_name")
        }
        // Stays null when no session id has been stored, and is then sent with the request as it
        // is.
        sessionId = mcontext!!.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
            ?.getString(KEY_SESSIONID, null)
        val gridPresenter = CustomVerticalGridPresenterLive(ZOOM_FACTOR, false)

        gridPresenter.setShadowEnabled(false)
        gridPresenter.numberOfColumns = COLUMNS

        setGridPresenter(gridPresenter)

        Log.d("datasubcat", "$cat_type == $cat_id")
        // cat_type and cat_id must be in the arguments, because the !! throws if either is
        // missing. sort_name may be null. The request asks for "all" as the page size.
        createRows(cat_type!!, cat_id!!, sort_name, "all")
        setupEventListeners()
    }

    private fun setupEventListeners() {
        setOnItemViewClickedListener { _, item, _, _ ->
            if (item is Title) {
                val title: Title = item
                // Guests are sent to the login screen for channels that belong to a paid package
                if (MenuActivity.usermode == "guest") {
                    if (title.title_packages != "") {
                        if (title.title_packages.isNullOrEmpty() || title.title_packages == "free") {
                        } else {
                            mcontext?.toast("Please log in to watch!")
                            val intent = Intent(mcontext, LoginActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            mcontext?.startActivity(intent)
                            return@setOnItemViewClickedListener
                        }
                    }
                }
                val intent = Intent(
                    requireActivity().baseContext,
                    PlayerTVTest::class.java
                )
                // The title id travels as channel_id and is_favorite as favorite_id, and status_id
                // is fixed to "tv".
                intent.putExtra("channel_id", title.title_id)
                intent.putExtra("favorite_id", title.is_favorite)
                intent.putExtra("cat_id", title.cat_id)
                intent.putExtra("status_id", "tv")
                startActivity(intent)

            } else {
                // Any item that is not a Title only shows its toString in a toast.
                Utils().showToast(requireContext(), item.toString())
            }
        }
    }

    private fun createRows(category: String, catId: String, sort_name: String?, page_size: String) {
        val apiService = MovieCategoryApi.MovieCategory.movieType_api
        apiService.movieSubcategory(sessionId, category, catId, sort_name, page_size, 1)
            .enqueue(object : Callback<SubCatType> {
                override fun onResponse(
                    call: Call<SubCatType>, response: Response<SubCatType>
                ) {
                    val itemlist: List<Title>?
                    val status = response.body()?.status
                    val dataLive: List<Title>? =
                        response.body()?.data?.category?.titles
                    // status.equals on a nullable String gives false for null, so a missing body
                    // or any status other than "ok" leaves the grid unchanged without a message.
                    if (response.isSuccessful && status.equals("ok")) {
                        // Only titles with an id can be opened in the player
                        itemlist = dataLive?.filter { it.title_id?.isNotEmpty() == true }
                        createCardRow(itemlist)
                    }
                }

                override fun onFailure(call: Call<SubCatType>, t: Throwable) {
                    // A network or parsing failure shows the throwable's message as a toast.
                    Utils().showToast(context, t.message)
                }
            })
    }

    /**
     * Each call builds a fresh ArrayObjectAdapter and sets it as the grid adapter, replacing any
     * earlier content. A null list yields an empty grid.
     */
    private fun createCardRow(filterItem: List<Title>?): Row {
        val cardPresenter = ImageCardViewPresenterMorePreview(mcontext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        for (title in filterItem.orEmpty()) {
            mAdapter!!.add(title)
        }
        adapter = mAdapter
        return CustomListRow(mAdapter!!)
    }

    override fun onDestroy() {
        mAdapter?.remove(true)
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private const val CatID_KEY = "CAT_ID"
        private const val CatName_KEY = "CAT_NAME"
        private const val CatType_KEY = "CAT_TYPE"
        private const val SECTIONID_KEY = "section_id"

        /**
         * The keys must match the ones read in onCreate. Passing data in the arguments Bundle lets
         * it survive fragment recreation.
         */
        fun newInstance(
            section_id: String?,
            cat_type: String,
            cat_id: String,
            cat_name: String,
            sort_name: String
        ): SubcatFragmentLive {
            val fragment = SubcatFragmentLive()
            val args = Bundle()
            args.putString(SECTIONID_KEY, section_id)
            args.putString(CatType_KEY, cat_type)
            args.putString(CatID_KEY, cat_id)
            args.putString(CatName_KEY, cat_name)
            args.putString("sort_name", sort_name)
            fragment.arguments = args
            return fragment
        }
    }
}
