/*
 * Shows the titles of one category as a five-column grid. newInstance packs the category values
 * into the arguments. onCreate unpacks them, reads the session id from preferences, sets up the
 * grid presenter and requests the first page of the category. The reply later fills the grid
 * through createCardRow. Clicking a title opens DetailViewActivity for that title.
 */
package com.elbedex.tv.leanback.ui.more

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Row
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewPresenterV2
import com.elbedex.tv.leanback.model.SubCatType
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Set in SubcatFragment.onCreate, and any read before that throws.
 */
private lateinit var mcontext: Context

class SubcatFragment() : VerticalGridSupportFragment() {

    private var section_id: String? = null
    private var sessionId: String? = null
    private var cat_type: String? = null
    private var cat_id: String? = null
    private var cat_name: String? = null
    private var sort_name: String? = null

    private var mAdapter: ArrayObjectAdapter? = null
    companion object {
        private val SECTIONID_KEY = "section_id"
        private val CatType_KEY = "CAT_TYPE"
        private val CatID_KEY = "CAT_ID"
        private val CatName_KEY = "CAT_NAME"

        /**
         * Stores each value under its own key; sort_name uses the literal key "sort_name", which
         * onCreate reads back. The bundle accepts nulls, but onCreate requires cat_type and
         * cat_id.
         */
        fun newInstance(section_id : String?, cat_type: String, cat_id: String, cat_name: String, sort_name: String): SubcatFragment {
            val fragment = SubcatFragment()
            val arg = Bundle()
            arg.putString(SECTIONID_KEY, section_id)
            arg.putString(CatType_KEY, cat_type)
            arg.putString(CatID_KEY, cat_id)
            arg.putString(CatName_KEY, cat_name)
            arg.putString("sort_name", sort_name)
            fragment.arguments = arg
            return fragment
        }
    }

    private val ZOOM_FACTOR: Int = 1

    private val COLUMNS: Int = 5

    lateinit var mBackgroundManager: BackgroundManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // mcontext must be set before createRows runs, because createCardRow builds its card
        // presenter from it when the reply arrives.
        mcontext = requireContext()
        val arguments = arguments
        if (arguments != null) {
            section_id = arguments.getString(SECTIONID_KEY)
            cat_type = arguments.getString(CatType_KEY)
            cat_id = arguments.getString(CatID_KEY)
            cat_name = arguments.getString(CatName_KEY)
            sort_name = arguments.getString("sort_name")
        }

        val mPreferences: SharedPreferences? = mcontext.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        sessionId = mPreferences?.getString(KEY_SESSIONID, null)


        // Zoom factor 1, no shadows and five columns. The presenter is set here, before the reply
        // installs the adapter.
        val presenter = CustomVerticalGridPresenter(ZOOM_FACTOR,false)
        presenter.shadowEnabled = false
        presenter.numberOfColumns = COLUMNS
        gridPresenter = presenter

        val all = "all"
        Log.d("datasubcat", "$cat_type == $cat_id")

        // cat_type and cat_id must be in the arguments, or the !! throws. The value "all" is
        // passed as the page_size argument.
        createRows(cat_type!!, cat_id!!, sort_name, all)

        setupEventListeners()
    }


    private fun setupEventListeners() {
        // A Title opens DetailViewActivity with its id and type; any other item only shows a toast
        // with its string form.
        onItemViewClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            when(item) {
                is Title -> {
                    val intent = Intent(requireActivity().baseContext, DetailViewActivity::class.java)
                    intent.putExtra("TITLE_ID_KEY", item.title_id)
                    intent.putExtra("TYPE", item.title_type)
                    startActivity(intent)
                }
                else -> Utils().showToast(requireContext(), item.toString())
            }
        }
    }

    private fun createRows(category: String, cat_id: String, sort_name: String?, page_size: String) {
        // Always requests page 1, with the session id read in onCreate.
        val movieCall = MovieCategoryApi.MovieCategory.movieType_api.movieSubcategory(sessionId, category, cat_id, sort_name, page_size, 1)

        movieCall.enqueue(object: Callback<SubCatType> {
            override fun onResponse(call: Call<SubCatType>, response: Response<SubCatType>) {

                var listdata: List<Title> ?= listOf()

                // The grid is filled only for an HTTP success whose status is "ok"; any other
                // reply leaves the grid empty and shows no message.
                if (response.isSuccessful) {
                    val status = response.body()?.status

                    listdata = response.body()?.data?.category?.titles

                    if (status == "ok") {
                        // Keep only titles that carry an id
                        listdata = listdata?.filter { !it.title_id.isNullOrEmpty() }
                        // Example: titles with ids "5", "" and null leave one card. A null titles
                        // list stays null through the filter and gives an empty grid.
                        listdata.let { createCardRow(it) }

                    }
                }
            }

            // Shows the exception message as a toast, using this fragment's context, which is null
            // once the fragment is detached.
            override fun onFailure(call: Call<SubCatType>, t: Throwable) {
                Utils().showToast(this@SubcatFragment.context, t.message)

            }
        })
    }

    /**
     * Builds a new adapter on every call and installs it as the grid's adapter, replacing any
     * earlier one. A null list gives an empty adapter, and the returned CustomListRow wraps that
     * same adapter.
     */
    private fun createCardRow(filterItem: List<Title> ?): Row {
        HeaderItem(cat_type)
        val cardPresenter = ImageCardViewPresenterV2(mcontext)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        filterItem?.forEach{
            mAdapter!!.add(it)
        }
        adapter = mAdapter
        return CustomListRow(mAdapter as ObjectAdapter)
    }

    override fun onDestroy() {
        if(mAdapter!=null) {
            mAdapter!!.remove(true)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }
}
