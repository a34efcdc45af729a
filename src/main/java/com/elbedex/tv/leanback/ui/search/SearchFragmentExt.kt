/*
 * Shows search results as a six-column grid of title cards inside SearchActivity. In onCreate the
 * fragment sets up the grid presenter and registers itself with the hosting activity, which must
 * be a SearchActivity or the cast fails. The activity then pushes query strings through
 * sendDataExt. Each query starts an asynchronous search call, and an accepted reply builds a fresh
 * card adapter that replaces whatever the grid showed before. Clicking a Title card sends a
 * separate request for that title and toasts the server's message.
 */
package com.elbedex.tv.leanback.ui.search

import android.content.Context
import android.os.Bundle

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Row

import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewPresenterV2
import com.elbedex.tv.leanback.model.Search
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.report
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.more.CustomVerticalGridPresenter
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchFragmentExt: VerticalGridSupportFragment(),
    SearchActivity.DataFromActivityToFragmentExt {

    private var startRows = 0

    private var mAdapter: ArrayObjectAdapter? = null
    private var mcontext: Context?=null

    /**
     * Passed to CustomVerticalGridPresenter in onCreate along with COLUMNS, which fixes the grid
     * at six cards per row.
     */
    private val ZOOM_FACTOR = 1
    private val COLUMNS = 6

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for createCardRow, whose card presenter needs a non-null context when a search
        // reply arrives later.
        mcontext = requireContext()

        val gridPresenter = CustomVerticalGridPresenter(ZOOM_FACTOR, false)
        gridPresenter.shadowEnabled = false
        gridPresenter.numberOfColumns = COLUMNS
        this.gridPresenter = gridPresenter

        (activity as SearchActivity).setOnDataListenerExt(this)

        setupEventListeners()

    }

    /**
     * A null query is dropped, so the grid keeps its current results.
     */
    override fun sendDataExt(data: String?) {
        if (data != null) {
            doSearchExt(data)
        }
    }

    /**
     * The call runs asynchronously with the session id from MenuActivity, and results arrive in
     * onResponse on the Android main thread, not in this method.
     */
    private fun doSearchExt(query: String = "") {
        MovieCategoryApi.MovieCategory.movieType_api.item_SearchExt(MenuActivity.sessionId,query)
            .enqueue(object : Callback<Search> {
                override fun onResponse(call: Call<Search>, response: Response<Search>) {
                    val searchItem = response.body()?.data?.result_titles
                    val searchItemCount = response.body()?.data?.result_count
                    val searchItemStatus = response.body()?.status

                    // Results are shown only when the HTTP call succeeded and the body reports
                    // status "ok"; any other outcome leaves the grid unchanged and tells the user
                    // nothing.
                    if (response.isSuccessful && searchItemStatus == "ok") {
                        createCardRow(searchItem)
                    }
                }
                override fun onFailure(call: Call<Search>, t: Throwable) {
                    context?.toast(t.message+" : ไม่สามารถเชื่อมต่อกับเซิฟเวอร์ได้กรุณาลองใหม่อีกครั้ง")
                }
            })
    }

    //create row in data Adapter
    private fun createCardRow(filterItem: List<Title>?): Row {
        val cardPresenter = ImageCardViewPresenterV2(mcontext!!)
        // A new adapter is built for every search, so cards from an earlier query are discarded
        // rather than merged.
        mAdapter = ArrayObjectAdapter(cardPresenter)
        for (title in filterItem!!) {
            mAdapter!!.add(title)
        }
        adapter = mAdapter
        return CustomListRow(mAdapter!!)
    }

    private fun setupEventListeners() {
        setOnItemViewClickedListener { _, item, _, _ ->
            if (item is Title) {
                val title_id = item.title_id
                // Only the title id is sent, and a toast shows the reply's message only when its
                // status is "ok".
                MovieCategoryApi.MovieCategory.movieType_api.request_title(MenuActivity.sessionId, title_id)
                    .enqueue(object : Callback<report> {
                        override fun onResponse(
                            call: Call<report>,
                            response: Response<report>
                        ) {
                            val status = response.body()?.status
                            val message = response.body()?.message
                            if (response.isSuccessful && status =="ok"){
                                context?.toast(message.toString())
                            }
                        }
                        override fun onFailure(call: Call<report>, t: Throwable) {
                            context?.toast(t.message.toString())
                        }
                    })
            } else {
                // Any item that is not a Title is reported by toasting its string form.
                Utils().showToast(requireContext(), item.toString())
            }
        }

    }

    override fun onDestroy() {
        if(mAdapter != null) {
            mAdapter?.remove(true)
        }
        super.onDestroy()
    }
}
