/*
 * Subclasses the leanback vertical grid presenter so every grid it initializes gets fixed padding
 * and centered gravity, and keeps that grid in gridView.
 */
package com.elbedex.tv.leanback.ui.relate

import android.view.Gravity
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

class CustomVerticalGridPresenter(zoom: Int, enable: Boolean) : VerticalGridPresenter(zoom, enable) {
    var gridView: VerticalGridView? = null

    override fun initializeGridViewHolder(vh: VerticalGridPresenter.ViewHolder) {
        super.initializeGridViewHolder(vh)
        // Overwritten on each holder initialization, so it tracks the latest grid.
        gridView = vh.getGridView()
        gridView!!.setPadding(100, 50, 50, 50)
        gridView!!.setGravity(Gravity.CENTER)
    }
}
