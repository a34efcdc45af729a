/*
 * Memoizes findViewById results per resource id in a SparseArray.
 */
package com.elbedex.tv.leanback.ui.detail

import android.util.SparseArray
import android.view.View

/**
 * Cache for resources to prevent multiple calls to findViewById().
 */
class ResourceCache {
    private val mCachedViews: SparseArray<View> = SparseArray()

    fun <ViewType : View?> getViewById(view: View, resId: Int): ViewType {
        // Keyed by resId alone, so cached ids ignore the view argument, and null results are
        // searched again.
        var cachedView = mCachedViews.get(resId, null)
        if (cachedView == null) {
            cachedView = view.findViewById(resId)
            mCachedViews.put(resId, cachedView)
        }
        return cachedView as ViewType
    }
}
