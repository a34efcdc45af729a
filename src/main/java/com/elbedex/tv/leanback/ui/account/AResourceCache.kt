package com.elbedex.tv.leanback.ui.account

import android.util.SparseArray
import android.view.View

class AResourceCache {
    private val aCachedViews = SparseArray<View>()
    private var aCachedRoot: View? = null

    fun <ViewType : View> getViewById(view: View, resId: Int): ViewType {
        // Entries are keyed by resId for the last root view asked about; another root clears them.
        // A miss stores null, so the lookup runs again on the next call.
        if (view !== aCachedRoot) { aCachedViews.clear(); aCachedRoot = view }
        var retVal = aCachedViews[resId]
        if (retVal == null) {
            retVal = view.findViewById(resId)
            aCachedViews.put(resId, retVal)
        }
        return retVal as ViewType
    }
}
