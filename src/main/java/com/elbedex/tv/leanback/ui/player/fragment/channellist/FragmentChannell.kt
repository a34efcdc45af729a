/*
 * Shows a one-column Leanback grid of live channels for the stored category and sends clicks and
 * D-pad moves at the list edges to a player listener. onCreate sets up the presenter, starts the
 * channel request and wires the listeners. onViewCreated then picks the listener from the parent
 * fragment or, if there is none, the activity. When the response comes back with status "ok", the
 * live titles fill a new adapter, and the first title's id is kept so the up key can spot the top
 * of the list.
 */
package com.elbedex.tv.leanback.ui.player.fragment.channellist

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Row
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.SmallImageCardViewChList
import com.elbedex.tv.leanback.ilnterface.OnPlayerListener
import com.elbedex.tv.leanback.model.SubCatType
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level, so it is shared by every instance of this fragment; onCreate sets it, and the card
 * presenter and failure toast read it.
 */
private var mcontext: Context? = null

class FragmentChannell : VerticalGridSupportFragment() {


    private val ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_SMALL
    private val COLUMNS = 1
     /**
      * Holds the id of the first live title from the latest response and stays null until one
      * arrives.
      */
     var firstChannelId: String? = null
    private var itemOnPlayer: OnPlayerListener?=null
    companion object
    private var mAdapter: ArrayObjectAdapter? = null
    private var sharedPreferences: SharedPreferences? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the chosen host does not implement
        // OnPlayerListener.
        itemOnPlayer = if (parentFragment!= null) {
            parentFragment as OnPlayerListener
        } else  activity as OnPlayerListener
        this.view?.setPadding(20,10,20,10)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()
        sharedPreferences = mcontext?.getSharedPreferences(
                "USER_DATA", Context.MODE_PRIVATE
        )
        val gridPresenterCh = CustomVerticalGridPresenterCh(ZOOM_FACTOR, false)
        gridPresenterCh.shadowEnabled = false
        gridPresenterCh.numberOfColumns = COLUMNS
        gridPresenter = gridPresenterCh
        callChTv()
        setupEventListeners()
    }
    /**
     * Keeps the grid view created for the holder in gridView and gives it its own padding on top
     * of the fragment's.
     */
    class CustomVerticalGridPresenterCh(zoomFactor: Int, useFocusDimmer: Boolean) :
            VerticalGridPresenter(zoomFactor, useFocusDimmer) {
        var gridView: VerticalGridView? = null
        override fun initializeGridViewHolder(vh: ViewHolder) {
            super.initializeGridViewHolder(vh)

            val gridView = vh.gridView
            this.gridView = gridView
            gridView!!.setPadding(35, 10, 35, 5)
        }
    }
    private fun setupEventListeners() {
        // Each selection change puts a new key listener on the selected card. Because it returns
        // false, the grid still moves focus as usual after the player is told.
        setOnItemViewSelectedListener { viewHolder, item, rowViewHolder, row ->
            val selectChannel = (item as? Title)?.title_id
            // Right, or up on the first channel, hands control back to the player
            viewHolder?.view?.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                           itemOnPlayer?.onItemListener("","","keyRight")
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // For example, with first id "12", up on card "12" reports "keyUp",
                            // while up on any other card only moves focus. Both values are null
                            // when the item is not a Title and the list is empty, and then the
                            // check also passes.
                            if (firstChannelId == selectChannel){
                                itemOnPlayer?.onItemListener("","","keyUp")
                            }
                        }
                    }
                }
                false
            }
        }
        onItemViewClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            when (item) {
                is Title -> {
                    // A click passes the title id and English name with action "click", the same
                    // call the key events use with empty strings.
                    itemOnPlayer?.onItemListener(item.title_id, item.title_name_en, "click")
                }
                else -> {
                    Utils().showToast(requireContext(),item.toString())
                }
            }
        }
    }

    /**
     * Builds a fresh adapter on every call and sets it as the grid's adapter, replacing the old
     * one.
     */
    private fun setRow(filterItem: List<Title>): Row {
        val cardPresenter = SmallImageCardViewChList(mcontext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        filterItem.forEach {
            mAdapter!!.add(it)
        }
        adapter = mAdapter
        return CustomListRow(mAdapter!!)
    }
    private fun callChTv() {
        // Reads the category id saved under "cat_id"; if it is absent, null goes into the request
        // as is.
        val catId = context?.getSharedPreferences(
                KEY_FILESHARE, Context.MODE_PRIVATE
        )?.getString("cat_id", null)
        MovieCategoryApi.MovieCategory.movieType_api
                .movieSubcategory(
                        MenuActivity.sessionId, "live", catId, "a2z", "99999", 0
                ).enqueue(object : Callback<SubCatType> {
                    override fun onFailure(call: Call<SubCatType>, t: Throwable) {
                        // Shows the throwable's message as a toast, using the shared context.
                        Utils().showToast(mcontext, t.message)
                    }
                    override fun onResponse(
                            call: Call<SubCatType>,
                            response: Response<SubCatType>
                    ) {
                        val status = response.body()?.status
                        val titles = response.body()?.data?.category?.titles
                        // A non-2xx response, or any status other than "ok", leaves the grid as it
                        // was without a message.
                        if (response.isSuccessful) {
                            if (status == "ok") {
                                // Keeps only titles whose cat_type is "live"; for example, three
                                // titles with one "vod" give two cards.
                                val filterItem = titles?.filter { (it.cat_type == "live") }
                                firstChannelId = filterItem?.firstOrNull()?.title_id
                                setRow(filterItem!!)
                            }
                        }
                    }
                })
    }
    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.remove(true)
        callChTv()
    }
}
