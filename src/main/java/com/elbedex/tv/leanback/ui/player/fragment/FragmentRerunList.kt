/*
 * Builds a browse screen of rerun rows for one channel, with one row per day from today back to
 * three days ago. onCreate reads the channel id, works out the four date strings and starts
 * loading at index 0. createRows asks for that day's reruns, and its callback adds a row and then
 * asks for the next index, so rows arrive newest first. The file-level ch_id and mcontext are set
 * in onCreate and read by the callback, the row builder and the click listener.
 */
package com.elbedex.tv.leanback.ui.player.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Row

import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.card.CardPresenterRerun
import com.elbedex.tv.leanback.model.Datare
import com.elbedex.tv.leanback.model.Movie
import com.elbedex.tv.leanback.model.rerunlist
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.tv.rerun.PlayerRerunActivity
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-level, so every instance of the fragment shares it, and each onCreate overwrites it.
 */
private var ch_id: String? = null
private var mcontext: Context? = null

class FragmentRerunList:RowsSupportFragment() {

    private var date: Array<String>? = null

    /**
     * Index into date of the day being requested; only a successful response advances it.
     */
    var i: Int = 0

    /**
     * Gets one row per loaded day, appended in the order the responses come in.
     */
    private var mRowsAdapter = ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM, false))

    init {
        adapter = mRowsAdapter
    }

    /**
     * Returns a fresh fragment with empty arguments and leaves the receiver unchanged.
     */
    fun newInstance(): FragmentRerunList {
        val args = Bundle()
        val fragment = FragmentRerunList()
        fragment.arguments = args
        return fragment
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()
        ch_id = context?.getSharedPreferences("Channel_id", Context.MODE_PRIVATE)?.getString("ch_id", null)

        ch_id?.let { Log.d("check_id", it) }
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val mMinDate = simpleDateFormat.format(Date())

        // Stepping back a few milliseconds from midnight lands on the previous day
        val date1 = simpleDateFormat.parse(mMinDate)
        // Example: today's string parsed back gives local midnight, and 2 ms earlier is
        // 23:59:59.998 of the previous day, which formats as yesterday. Repeating the step on each
        // result gives the next older day.
        var mMinusDate = date1.time
        mMinusDate -= 2
        val mDateBefore = simpleDateFormat.format(Date(mMinusDate))
        val mDateBefore1 = simpleDateFormat.parse(mDateBefore)
        mMinusDate = mDateBefore1.time
        mMinusDate -= 2
        val mDate2Before = simpleDateFormat.format(Date(mMinusDate))
        val mDate2Before1= simpleDateFormat.parse(mDate2Before)
        mMinusDate = mDate2Before1.time
        mMinusDate -= 2
        val mDate3Before = simpleDateFormat.format(Date(mMinusDate))

        // Index 0 is today and index 3 is three days ago.
        date = arrayOf(mMinDate, mDateBefore, mDate2Before, mDate3Before)

        setUi(i)
        setupEventListeners()

    }

    private fun setUi(item: Int) {
        createRows(date!![item])
    }

    private fun setupEventListeners() {
        onItemViewClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            if (item is Movie) {

                // rerun_time carries synopsis_en, which createCardRow fills with the
                // human-readable start time. rerun_id and select_res are fixed values.
                val intent = Intent(requireContext(), PlayerRerunActivity::class.java).apply {
                    putExtra("channel_id", ch_id)
                    putExtra("duration", item.duration)
                    putExtra("start_time", item.start_time)
                    putExtra("rerun_id", "1")
                    putExtra("rerun_name", item.title)
                    putExtra("rerun_time", item.synopsis_en)
                    putExtra("select_res", "auto")
                }
                startActivity(intent)
            }


        }
    }


    private fun createRows(date: String) {

        val apiInterface = PlayerApi.PlayerCallApi.player_api
        val call = apiInterface.tv_rerunlist(MenuActivity.sessionId, ch_id, "rerun", date)

        call.enqueue(object : Callback<rerunlist> {

            override fun onResponse(call: Call<rerunlist>, response: Response<rerunlist>) {

                val statusDetail = response.body()?.status
                val reruns = response.body()?.data
                val withTitles = reruns?.filter { it.title_id.isNullOrEmpty().not() }

                // An unsuccessful HTTP response, or a status other than "success", adds no row and
                // stops the chain, so older days are never requested.
                if (response.isSuccessful) {
                    if (statusDetail == "success") {
                        // A null body or null data adds no row, but the index still advances. A
                        // list with every entry filtered out still gets a row with no cards.
                        if (withTitles != null) mRowsAdapter.add(createCardRow(date, withTitles))
                        // Load the next day's row until all four dates are shown
                        i++
                        if (i > 0 && i != 4)  {setUi(i)}
                    }
                }
            }

            // A failure also ends the chain, because setUi is not called from here.
            override fun onFailure(call: Call<rerunlist>, t: Throwable) {
                Utils().showToast(context, t.message)
            }


        })
    }


    private fun createCardRow(headTitle: String, filterItem: List<Datare>?): Row {
        val headerItem = HeaderItem(headTitle)
        // Needs mcontext from onCreate. filterItem must be non-null, and the only caller passes a
        // non-null list.
        val cardPresenter = CardPresenterRerun(mcontext!!)
        val listRowAdapter = ArrayObjectAdapter(cardPresenter)
        for (j in filterItem!!.indices) {

            val data = filterItem[j]
            val movies = Movie()
            // The row header is the date string. Each card copies the title, start time and
            // duration, and stores the human-readable start time in synopsis_en.
            movies.title = data.title_name_eng
            movies.synopsis_en = data.start_time_human
            movies.duration = data.duration
            movies.start_time = data.start_time
            listRowAdapter.add(movies)
        }

        return CustomListRow(headerItem, listRowAdapter)
    }


}
