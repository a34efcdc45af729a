/*
 * Caches findViewById results by resource id; later calls return the stored view whatever mainView
 * is passed, and a null result is searched again next time.
 */
package com.elbedex.tv.leanback.ui.person

import android.util.SparseArray
import android.view.View

class ResourceCache {
    private val pCachedViews = SparseArray<View?>()

    fun <ViewType : View?> getViewById(mainView: View, resourceId: Int): ViewType {
        var result = pCachedViews[resourceId]
        if (result == null) {
            result = mainView.findViewById(resourceId)
            pCachedViews.put(resourceId, result)
        }
        return result as ViewType
    }
}
