/*
 * Lists a user's saved items in a vertical grid. The mode comes from the constructor's type.
 * "movie" and "series" show Title cards in five columns, filtered to that title_type, and any
 * other type shows ChannelTv cards in four columns. Clicking a Title opens its detail screen and
 * clicking a channel opens the player. The data comes only through the constructor, not through
 * fragment arguments.
 */
package com.elbedex.tv.leanback.ui.mylist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Row
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.card.ImageCardViewPresenterTvMylist
import com.elbedex.tv.leanback.card.ImageCardViewPresenterV2
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

/**
 * Set in onCreate and read by both card-row builders, shared by every instance in this file.
 */
private var mcontext: Context? = null

class FavoritFragment(val titles:List<Title>? = null, val type: String = "", val itemData: List<ChannelTv>? = null) : VerticalGridSupportFragment() {
    /**
     * 0 matches FocusHighlight.ZOOM_FACTOR_NONE, so focused cards are not enlarged.
     */
    private var ZOOM_FACTOR: Int = 0
    private var mAdapter: ArrayObjectAdapter? = null
    private val COLUMNS = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()
        val gridPresenter = CustomVerticalGridPresenter(ZOOM_FACTOR, false)

        if (type == "movie" || type == "series") {
            gridPresenter.setShadowEnabled(false)
            gridPresenter.numberOfColumns = COLUMNS

            setGridPresenter(gridPresenter)
            // Keeps only titles whose title_type equals type exactly. A non-null titles always
            // yields a list, possibly empty, which shows an empty grid.
            val list = titles?.filter { it?.title_type == type }
            if (list != null) {
                createCardRow(list as MutableList<Title>?)
                Log.d("filterlist", titles.toString())
                Log.d("filterlist", list.toString())
            } else {
                Log.d("filterlist", "list = null")
            }
        } else {
            gridPresenter.setShadowEnabled(false)
            gridPresenter.numberOfColumns = 4

            setGridPresenter(gridPresenter)
            // When itemData is null in channel mode, no adapter is set and the grid stays empty.
            if (itemData != null) {
                createCardRowTv(itemData)
            } else {
                Log.d("filterlist", "list = null")
            }
        }

        setupEventListeners()
    }
    /**
     * Adds 50 px padding on every side of the grid and keeps a reference to its view. gridView
     * stays null until the view holder has been initialized.
     */
    class CustomVerticalGridPresenter(zoomFactor: Int, keepFocusZoomFactor: Boolean) :
        VerticalGridPresenter(zoomFactor, keepFocusZoomFactor) {
        override fun initializeGridViewHolder(vh: ViewHolder) {
            super.initializeGridViewHolder(vh)
            gridView = vh.gridView
            gridView!!.setPadding(50, 50, 50, 50)
        }

        var gridView: VerticalGridView? = null
    }
    private fun setupEventListeners() {
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            if (item is Title) {
                // Only the title id is passed, under the key TITLE_ID_KEY.
                val intent = Intent(activity!!.baseContext, DetailViewActivity::class.java)
                intent.putExtra("TITLE_ID_KEY", item.title_id)
                startActivity(intent)
            } else if(item is ChannelTv){
                val intent = Intent(
                    activity!!.baseContext,
                    PlayerTVTest::class.java
                )
                // Unlike the live category screen, no favorite_id or status_id extra is added
                // here.
                intent.putExtra("channel_id", item.channel_id)
                intent.putExtra("cat_id", item.cat_id)
                startActivity(intent)
            }else {
                Utils().showToast(requireContext(), item.toString())
            }
        }
    }

    /**
     * filterItem must be non-null because of the !!. The only caller passes itemData after
     * checking it for null.
     */
    private fun createCardRowTv(filterItem: List<ChannelTv>?): Row {
        val cardPresenter = ImageCardViewPresenterTvMylist(mcontext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        for (channelTv in filterItem!!) {
            mAdapter!!.add(channelTv)
        }
        adapter = mAdapter
        return CustomListRow(mAdapter!!)
    }
    /**
     * A null list gives an empty adapter rather than an exception.
     */
    private fun createCardRow(filterItem: MutableList<Title>?): Row {
        val cardPresenter = ImageCardViewPresenterV2(mcontext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        if (filterItem != null) {
            for (title in filterItem) {
                mAdapter?.add(title)
            }
        }
        adapter = mAdapter
        return CustomListRow(mAdapter!!)
    }

    override fun onDestroy() {
        mAdapter?.remove(true)
        super.onDestroy()

    }

}
