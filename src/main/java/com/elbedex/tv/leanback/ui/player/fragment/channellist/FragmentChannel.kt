/*
 * A channel-list panel for the player screen, built as a Leanback rows fragment. Its rows adapter
 * is attached when the fragment is constructed. onCreate stores the context in a file-level
 * variable, opens the "USER_DATA" preferences, reads the saved category and installs the
 * listeners. onViewCreated finds the host that receives channel clicks and styles the view. A
 * click on a ChannelTv card sends its id and English name to that host as an OnPlayerListener
 * call.
 */
package com.elbedex.tv.leanback.ui.player.fragment.channellist

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ListRowView
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.card.SmallImageCardViewChList
import com.elbedex.tv.leanback.ilnterface.OnPlayerListener
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

/**
 * This is a file-level variable, so every FragmentChannel instance shares it and it outlives any
 * single fragment. onCreate sets it, and setRow reads it with !!, so setRow needs onCreate to have
 * run first.
 */
private var mcontext: Context? = null

class FragmentChannel : RowsSupportFragment() {
    private val mRowsAdapter: ArrayObjectAdapter by lazy {
        ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE,false))
    }
    /**
     * Reading mRowsAdapter here forces the lazy value at construction, so the fragment has its
     * adapter before Leanback builds any views.
     */
    init {
        adapter = mRowsAdapter
    }
    private var itemOnPlayer: OnPlayerListener? = null
    private var sharedPreferences: SharedPreferences? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent fragment is preferred over the activity. The cast throws ClassCastException
        // if the chosen host does not implement OnPlayerListener.
        itemOnPlayer = if (parentFragment != null) parentFragment as OnPlayerListener else activity as OnPlayerListener

        view?.setBackgroundResource(R.color.transparent_black)
        view?.setPadding(0, 0, 5, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()
        sharedPreferences = mcontext?.getSharedPreferences(
            "USER_DATA",
            Context.MODE_PRIVATE
        )

        // callChTv runs before the listeners are installed, and both run before any view exists.
        callChTv()
        setupEventListeners()
    }

    private fun setupEventListeners() {

        onItemViewSelectedListener = OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
            val isChannelSelected = item is ChannelTv
        }

        // ตั้งค่าการคลิกที่ item แถว (Row) เพื่อเล่น Channel
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            if (item is ChannelTv) {
                // The literal "click" tells the host how playback was requested.
                itemOnPlayer?.onItemListener(item.channel_id, item.channel_name_en, "click")
            } else {
                // Any item that is not a ChannelTv only produces a toast of its toString().
                Utils().showToast(requireContext(), item.toString())
            }
        }
    }

    private fun callChTv() {
        val sharedCat = context?.getSharedPreferences(
            KEY_FILESHARE,
            Context.MODE_PRIVATE
        )
        // This yields null when the key is absent or when no context is attached.
        val catWatch = sharedCat?.getString("cat_id", null)


    }
    /**
     * Wraps one channel in a single-card row that has no header.
     */
    private fun setRow(item: ChannelTv): Row {
        val cardPresenter = SmallImageCardViewChList(mcontext!!)
        val rowAdapter = ArrayObjectAdapter(cardPresenter).apply {
            add(item)
        }
        return CustomListRow(rowAdapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing all rows when the fragment is destroyed leaves the shared adapter empty, and
        // callChTv then reads the preferences again.
        mRowsAdapter.clear()
        callChTv()
    }

    companion object

    /**
     * Places the grid's window keyline at the start edge (0 px, 0 %) and aligns each item by its
     * start. With both edges aligned, the focused card stays at the left instead of scrolling to
     * the centre.
     */
    class FocusedItemListRowPresenter(focusZoomFactor: Int) : ListRowPresenter(focusZoomFactor) {
        override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
            val vh = super.createRowViewHolder(parent)
            with((vh.view as ListRowView).gridView) {
                windowAlignment = HorizontalGridView.WINDOW_ALIGN_BOTH_EDGE
                windowAlignmentOffsetPercent = 0f
                windowAlignmentOffset = 0
                itemAlignmentOffsetPercent = 0f
            }
            return vh
        }
    }
}
