/*
 * Declares one callback taking a Boolean show flag and a non-null string value.
 */
package com.elbedex.tv.leanback.ilnterface

interface NavigationlayoutCallback {
    fun navLayoutToggle(toShow: Boolean,value: String)

}
