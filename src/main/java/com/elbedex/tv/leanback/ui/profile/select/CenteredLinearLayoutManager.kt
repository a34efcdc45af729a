/*
 * Replaces RecyclerView's default scroll-into-view, so the child is centred instead of only made
 * visible. The requested rectangle is ignored; only the child's own bounds count.
 */
package com.elbedex.tv.leanback.ui.profile.select

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A LinearLayoutManager that scrolls a child that asks to be shown (on focus) to the middle. */
class CenteredLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean
    ): Boolean {
        // This is the distance from the parent's centre to the child's centre. For example, a
        // child spanning 100 to 300 in a 1000-wide parent gives (400 - 1000) / 2 = -300.
        val dx = if (canScrollHorizontally()) (child.left + child.right - parent.width) / 2 else 0
        val dy = if (canScrollVertically()) (child.top + child.bottom - parent.height) / 2 else 0
        // Returning false tells the caller that no scroll was needed.
        if (dx == 0 && dy == 0) return false
        if (immediate) parent.scrollBy(dx, dy) else parent.smoothScrollBy(dx, dy)
        return true
    }
}
