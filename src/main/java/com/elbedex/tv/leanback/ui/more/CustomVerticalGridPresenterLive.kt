/*
 * Vertical grid presenter that keeps the grid view in gridView once the holder is initialised, and
 * gives that view 30 px padding on every side with centred gravity.
 */
package com.elbedex.tv.leanback.ui.more

import android.view.Gravity
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

class CustomVerticalGridPresenterLive(closeFocusZoom: Int, useShadow: Boolean) : VerticalGridPresenter(
    closeFocusZoom, useShadow
) {
    var gridView: VerticalGridView? = null

    override fun initializeGridViewHolder(vh: ViewHolder) {
        super.initializeGridViewHolder(vh)
        gridView = vh.gridView
        gridView!!.setPadding(30,30,30,30)
        gridView!!.setGravity(Gravity.CENTER)
    }
}
