/*
 * A HeaderItem that carries an icon resource id, which is ICON_NONE (-1) when none is given,
 * including through the name-only constructor.
 */
package com.elbedex.tv.leanback.ui.presenter

import androidx.leanback.widget.HeaderItem

class HeaderItemModel: HeaderItem {

    var iconResId: Int = ICON_NONE

    /**
     * JvmOverloads lets Java callers omit iconResId.
     */
    @JvmOverloads
    constructor(
        id: Long,
        name: String?,
        iconResId: Int = ICON_NONE
    ) : super(id, name) {
        this.iconResId = iconResId
    }

    constructor(name: String?) : super(name)


    companion object {
        const val ICON_NONE = -1

        private val TAG = HeaderItemModel::class.java.simpleName
    }
}
