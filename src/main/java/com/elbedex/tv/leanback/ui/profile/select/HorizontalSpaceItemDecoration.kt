/*
 * Every item, the last one included, gets the gap on its right; the other sides are not set.
 */
package com.elbedex.tv.leanback.ui.profile.select

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves horizontalSpace pixels after each item. */
class HorizontalSpaceItemDecoration(private val horizontalSpace: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = horizontalSpace
    }
}
