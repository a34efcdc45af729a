/*
 * Lays out CustomListRow items as a single horizontal row, with no select dimming and no shadows.
 */
package com.elbedex.tv.leanback.ui.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.elbedex.tv.leanback.R

class CustomListRowPresenter: ListRowPresenter() {
    private val TAG = CustomListRowPresenter::class.java.simpleName

   override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        // Set before super builds the holder, so the new row view is created without these
        // effects.
        setSelectEffectEnabled(false)
        setShadowEnabled(false)
        return super.createRowViewHolder(parent)
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)

        // Any row item other than a CustomListRow throws ClassCastException here.
        val row = item as CustomListRow

        val listHolder = holder as ListRowPresenter.ViewHolder
        listHolder.gridView.setNumRows(1)
        (listHolder.gridView.findViewById<View>(R.id.layout) as LinearLayout).dividerPadding = 8
    }

   override fun initializeRowViewHolder(vh: RowPresenter.ViewHolder?) {
        super.initializeRowViewHolder(vh)
    }
}
