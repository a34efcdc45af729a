/*
 * Keeps the grid view of the most recently initialized holder in gridView and gives it 20-pixel
 * padding on every side and centered gravity.
 */
package com.elbedex.tv.leanback.ui.elbedex

import android.view.Gravity
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

class CustomVerticalGridPresenter(zoomFactor: Int, useFocusDimmer: Boolean) :
    VerticalGridPresenter(zoomFactor, useFocusDimmer) {
    /**
     * Null until initializeGridViewHolder first runs.
     */
    var gridView: VerticalGridView? = null

    override fun initializeGridViewHolder(vh: VerticalGridPresenter.ViewHolder) {
        super.initializeGridViewHolder(vh)
        gridView = vh.gridView // Get the VerticalGridView
// Set padding (left, top, right, bottom)
        gridView!!.setPadding(20, 20, 20, 20)

// Set gravity (center)
        gridView!!.setGravity(Gravity.CENTER)
    }
}
