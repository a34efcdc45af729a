/*
 * Extends the leanback vertical grid presenter so that each grid view it initializes is padded and
 * centered, and the latest one is kept in gridView.
 */
package com.elbedex.tv.leanback.ui.person

import android.view.Gravity
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

class CustomVerticalGridPresenter(zoomFactor: Int, useFocusDimmer: Boolean) :
    VerticalGridPresenter(zoomFactor, useFocusDimmer) {

    var gridView: VerticalGridView? = null

    override fun initializeGridViewHolder(vh: ViewHolder) {
        super.initializeGridViewHolder(vh)
        gridView = vh.gridView
        // Padding values are raw pixels, not dp.
        gridView!!.setPadding(10, 30, 10, 30)
        gridView!!.setGravity(Gravity.CENTER)

    }
}
