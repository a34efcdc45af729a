/*
 * Shows titles from the category API as a seven-column Leanback grid. onCreate stores the context,
 * reads the saved session id, installs the grid presenter, starts the request and registers the
 * click listener. When the asynchronous response arrives, titles without content_hash are dropped
 * and createCardRow fills a fresh adapter for the grid.
 */
package com.elbedex.tv.leanback.ui.elbedex

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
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

class FragmentMainElbeDex : VerticalGridSupportFragment() {

    private val COLUMNS = 7
    /**
     * Replaced on each successful response and null until the first one arrives.
     */
    private var mAdapter: ArrayObjectAdapter? = null

    private var sessionId: String? = null

    private var ZOOM_FACTOR = 0

    private var section_id: String? = null
    private var cat_id: String? = null
    private var cat_type: String? = null
    private var cat_name: String? = null

    companion object {
        private const val SECTIONID_KEY = "section_id"
        private const val CatID_KEY = "CAT_ID"
        private const val CatType_KEY = "CAT_TYPE"
        private const val CatName_KEY = "CAT_NAME"

        // Factory method to create a new instance of the Fragment
        fun newInstance(): FragmentMainElbeDex {
            val fragment = FragmentMainElbeDex()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The context is stored in allElbeDexContext first, because createCardRow reads it later
        // from the network callback. sessionId stays null if it was never saved.
        requireContext().also { allElbeDexContext = it }
            .getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)?.apply {
                sessionId = getString(KEY_SESSIONID, null)
            }
        // Setup
        val gridPresenter = CustomVerticalGridPresenter(ZOOM_FACTOR, false)
        gridPresenter.setShadowEnabled(false)
        gridPresenter.setNumberOfColumns(COLUMNS)
        setGridPresenter(gridPresenter)
        createRows()
        setupEventListeners()
    }

    private fun setupEventListeners() {
        // Only a Title leads anywhere: its title_id and title_type go to DetailViewActivity as the
        // TITLE_ID_KEY and TYPE extras. Any other item shows its toString in a toast.
        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->

            if (item is Title) {

                val intent = Intent(activity!!.baseContext, DetailViewActivity::class.java).also {

                    it.putExtra("TITLE_ID_KEY", item.title_id)
                    it.putExtra("TYPE", item.title_type)
                }
                startActivity(intent)
            } else {
                Utils().showToast(requireContext(), item.toString())
            }
        }
    }

    private fun createRows() {
        // The request always asks for the same fixed listing, page 1. sessionId is sent as read in
        // onCreate, so it is null when no session was saved.
        val api = MovieCategoryApi.MovieCategory.movieType_api

        // Perform the API call asynchronously
        val call = api.movieSubcategory(
            sessionId,
            "vod",
            "exclusive-all",
            "a2z",
            "all",
            1
        )
        call.enqueue(object : Callback<SubCatType> {
            override fun onResponse(call: Call<SubCatType>, response: Response<SubCatType>) {
                val movieList = response.body()
                val status = movieList?.status
                val data = response.body()?.data?.category?.titles
                // Cards are built only on HTTP success with status "ok"; otherwise nothing happens
                // and the grid stays empty. Example: titles A (hash "x"), B (hash null) and C
                // (hash "") yield one card, A.
                if (response.isSuccessful && status == "ok") {

                    createCardRow(data?.filter {
                        !it.content_hash.isNullOrEmpty()
                    })
                }
            }

            override fun onFailure(call: Call<SubCatType>, t: Throwable) {
                Utils().showToast(context, t.message)
            }
        })


    }

    /**
     * Each call builds a new adapter with ImageCardViewPresenterV2, fills it in list order and
     * installs it as the grid's adapter, replacing any earlier one. A null list gives an empty
     * grid. The presenter's context comes from allElbeDexContext, which onCreate set.
     */
    private fun createCardRow(filterItem: List<Title>?): Row {
        val cardPresenter = ImageCardViewPresenterV2(allElbeDexContext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        filterItem?.forEach {
            mAdapter!!.add(it)
        }
        this.adapter = mAdapter
        return CustomListRow(mAdapter!!)
    }


    override fun onDestroy() {
        mAdapter?.remove(true)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()


    }


}
