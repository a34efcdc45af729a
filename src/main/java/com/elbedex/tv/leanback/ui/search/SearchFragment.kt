/*
 * Runs a title search for text that SearchActivity pushes in and shows the hits as a six-column
 * leanback grid of cards. onCreate builds the grid presenter and registers this fragment as the
 * activity's data listener, so the fragment must be hosted by SearchActivity. Each sendData call
 * with a non-null string sends one search request. An "ok" reply replaces the grid adapter with
 * result_titles and animates the browse_dummy frame from the old row height to the new one.
 * Clicking a card opens DetailViewActivity.
 */
package com.elbedex.tv.leanback.ui.search

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Row

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewPresenterV2
import com.elbedex.tv.leanback.model.Search
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.more.CustomVerticalGridPresenter
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

import kotlin.math.ceil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchFragment : VerticalGridSupportFragment() , SearchActivity.DataFromActivityToFragment {
    /**
     * A null string from the activity starts no search.
     */
    override fun sendData(data: String?) {
        if (data != null) {
            doSearch(data)
        }
    }
    private var mcontext: Context? = null
    private val ZOOM_FACTOR = 1
    private val COLUMNS = 6
    private var mAdapter: ArrayObjectAdapter? = null
    /**
     * Row count of the previous result; it is the start height of the next resize, and 0 makes the
     * first search grow from nothing.
     */
    private var startRows:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mcontext = requireContext()
        val customPresenter = CustomVerticalGridPresenter(ZOOM_FACTOR, /*useFocusDimmer=*/false)
        customPresenter.setShadowEnabled(false)
        customPresenter.setNumberOfColumns(COLUMNS)
        setGridPresenter(customPresenter)
        // The cast throws if the host activity is not a SearchActivity.
        val mSearchActivity = activity as SearchActivity
        mSearchActivity.setOnDataListener(this)
        setupEventListeners()
    }
    private fun doSearch(key: String = "") {
        // จะถูกป้อนเข้ามาเป็น KEY
        MovieCategoryApi.MovieCategory.movieType_api.item_Search(MenuActivity.sessionId, key)
            .enqueue(object : Callback<Search> {
                override fun onResponse(call: Call<Search>, response: Response<Search>) {
                    // The user may have left the screen before the answer came
                    view ?: return
                    val data = response.body()
                    val itemcard: List<Title>? = data?.data?.result_titles
                    val countcard = data?.data?.result_count
                    val status = response.body()?.status

                    // Both an HTTP success and status "ok" are required. Otherwise the status,
                    // which may be null, is shown in an error toast.
                    if (response.isSuccessful && status == "ok") {
                        createCardRow(itemcard)
                        if (countcard != null) {
                            val ResultCount = countcard
                            // Rows are rounded up at six cards each, matching COLUMNS. For
                            // example, 13 results give ceil(2.17) = 3 rows, so the frame animates
                            // to 1200 px.
                            val RowCount = ceil(ResultCount / 6.toDouble()).toInt()
                            val RowHeight = (RowCount * 400)
                            val startHeight = (startRows * 400)

                            Log.d("ResultCount", ResultCount.toString())
                            Log.d("startRows", startRows.toString())
                            Log.d("RowCount", RowCount.toString())
                            Log.d("RowHeight", RowHeight.toString())

                            animateHeightFromTo(requireView().findViewById<FrameLayout>(R.id.browse_dummy), startHeight,RowHeight)
                            // Remembered so the next search animates from this height rather than
                            // from zero.
                            startRows = RowCount
                        }

                        if(countcard != null) {
                            // A zero count still replaces the grid with the empty list before the
                            // toast.
                            if(countcard == 0){
                                context?.toast("ไม่มีหนังที่ต้องการค้นหา")
                            }
                        }

                    }else{
                        context?.toast("$status : เกิดข้อผิดพลาดในการโหลดข้อมูลกรุณาลองใหม่อีกครั้ง")
                    }
                }
                override fun onFailure(call: Call<Search>, t: Throwable) {
                    context?.toast("${t.message} : ไม่สามารถเชื่อมต่อกับเซิฟเวอร์ได้กรุณาลองใหม่อีกครั้ง")
                }
            })
    }
    /**
     * Over 250 ms, writes each animated value into view's layout params as its height and forces
     * the width to MATCH_PARENT on every frame.
     */
    fun animateHeightFromTo(view: View, initialHeight: Int, finalHeight: Int) {
        val animator = ValueAnimator.ofInt(initialHeight, finalHeight)
        animator.duration = 250 // Duration in milliseconds

        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.height = value
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = layoutParams
        }

        animator.start()
    }
    /**
     * Builds a new adapter holding every title in list order and installs it, replacing the
     * previous results. It requires a non-null list and the context saved in onCreate.
     */
    private fun createCardRow(filterItem: List<Title?>?): Row {
        // create a custom card presenter
        val cardPresenter = ImageCardViewPresenterV2(mcontext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        for (title in filterItem!!) {
            mAdapter!!.add(title)
        }
        setAdapter(mAdapter)
        return CustomListRow(mAdapter!!)
    }
    private fun setupEventListeners() {
        // Title cards send their id under TITLE_ID_KEY and their type under TYPE. Any other item
        // only has its toString shown in a toast.
        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            if (item is Title) { // Check if item is of correct type
                val intent = Intent(requireContext(), DetailViewActivity::class.java)
                intent.putExtra("TITLE_ID_KEY", item.title_id) // Access title_id directly
                intent.putExtra("TYPE", item.title_type)
                startActivity(intent)
            }else{
                Utils().showToast(requireContext(), item.toString());
            }
        }
    }
    override fun onDestroy() {
        if (mAdapter != null) {
            mAdapter!!.remove(true)
        }
        super.onDestroy()
    }
}
