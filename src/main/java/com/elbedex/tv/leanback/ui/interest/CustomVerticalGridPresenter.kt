/*
 * Vertical grid presenter that pads each grid view it initializes by 5 pixels on every side and
 * keeps the latest one in gridView.
 */
package com.elbedex.tv.leanback.ui.interest

import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

class CustomVerticalGridPresenter(zoomFactor: Int, useFocusDimmer: Boolean) :
    VerticalGridPresenter(zoomFactor, useFocusDimmer) {

    /**
     * Null until the first view holder is initialized.
     */
    var gridView: VerticalGridView? = null

    override fun initializeGridViewHolder(vh: VerticalGridPresenter.ViewHolder) {
        super.initializeGridViewHolder(vh)

        gridView = vh.gridView
        gridView!!.setPadding(5, 5, 5, 5)
    }
}
