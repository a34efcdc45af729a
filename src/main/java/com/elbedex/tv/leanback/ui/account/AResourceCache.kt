package com.elbedex.tv.leanback.ui.account

import android.util.SparseArray
import android.view.View

class AResourceCache {
    private val aCachedViews = SparseArray<View>()

    fun <ViewType : View> getViewById(view: View, resId: Int): ViewType {
        // Entries are keyed by resId alone, so once an id is cached the view argument is not
        // consulted for it. A miss stores null, so the lookup runs again on the next call.
        var retVal = aCachedViews[resId]
        if (retVal == null) {
            retVal = view.findViewById(resId)
            aCachedViews.put(resId, retVal)
        }
        return retVal as ViewType
    }
}
