/*
 * Renders a one-column leanback grid of sport match cards from the list given to its constructor.
 * A click sends guest users to the login screen and everyone else to the TV player on the match's
 * main channel. The adapter is built once in onCreate from itemData and kept in mAdapter. The card
 * presenter takes its context from the file-level mcontext, which onCreate sets before the adapter
 * is built. Because mcontext lives at file scope, all instances share it and the most recently
 * created one overwrites it.
 */
package com.elbedex.tv.leanback.ui.sport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Row
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView
import com.elbedex.tv.leanback.card.ImageCardViewSportPresenter
import com.elbedex.tv.leanback.model.DataLiveTv
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.fragment.channellist.FragmentChannell
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity

private var mcontext: Context? = null
/**
 * With the default null the class can be built with no arguments; onCreate then only logs, and the
 * grid has no adapter.
 */
class SportList(val itemData: List<DataLiveTv>? = null): VerticalGridSupportFragment() {


    private var ZOOM_FACTOR = 0

    private var mAdapter: ArrayObjectAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the adapter is built, since createCardRowTv reads it with !!.
        mcontext = requireContext()

        // Zoom 0 and focus dimming off are passed to the channel-list grid presenter. With shadows
        // off and a single column, the grid reads as a plain vertical list of cards.
        val gridPresenter = FragmentChannell.CustomVerticalGridPresenterCh(ZOOM_FACTOR, false)
        gridPresenter.setShadowEnabled(false)
        gridPresenter.setNumberOfColumns(1)
        setGridPresenter(gridPresenter)

        if (itemData != null) {
            createCardRowTv(itemData)
        }else{
            Log.d("filterlist","list = null")
        }

        setupEventListeners()
    }

    private fun setupEventListeners() {

        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->

            val dataLive = item as DataLiveTv

            // Guests never reach the player. They get a toast and are sent to login, started from
            // the activity's base context, which is not an activity, so NEW_TASK is what allows
            // the start.
            if (MenuActivity.usermode == "guest") {
                this@SportList.requireActivity().baseContext.toast("Please log in to watch!")
                val loginIntent = Intent(context, LoginActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                this@SportList.requireActivity().baseContext.startActivity(loginIntent)
            } else {
                // Logged-in users open the player on the match's main channel code. The fixed
                // extras mark the source as live sport from the schedule, with favorite id 0.
                val playerIntent = Intent(this@SportList.requireActivity().baseContext, PlayerTVTest::class.java).apply {
                    putExtra("channel_id", dataLive.match_main_channel_code)
                    putExtra("favorite_id", 0)
                    putExtra("cat_id", "live_sport")
                    putExtra("status_id", "schedule")
                }
                startActivity(playerIntent)
            }

        }
    }

    /**
     * Adds every item in list order to a new adapter and installs it as the grid adapter. The
     * returned row wraps that same adapter.
     */
    private fun createCardRowTv(filterItem: List<DataLiveTv>): Row {
        var presenter = ImageCardViewSportPresenter(mcontext!!)
        mAdapter = ArrayObjectAdapter(presenter)
            filterItem.forEach { dataItem ->
                mAdapter?.add(dataItem)
            }
        adapter = mAdapter
        return CustomListRow(mAdapter as ObjectAdapter)
    }

    /**
     * Grid presenter that adds 50 pixels of padding on every side when its grid view is set up,
     * and keeps that view in gridView.
     */
    class CustomVerticalGridPresenter(zoom: Int, useFocusDimmer: Boolean) : VerticalGridPresenter(zoom, useFocusDimmer) {
        var gridView: VerticalGridView? = null

        override fun initializeGridViewHolder(vh: ViewHolder) {
            super.initializeGridViewHolder(vh)
            gridView = vh.gridView
            gridView!!.setPadding(50, 50, 50, 50)
        }
    }
    override fun onDestroy() {
        mAdapter?.remove(true)
        super.onDestroy()
    }


}
