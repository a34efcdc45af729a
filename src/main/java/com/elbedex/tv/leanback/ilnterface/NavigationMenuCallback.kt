/*
 * Declares one callback taking a single Boolean show-or-hide flag.
 */
package com.elbedex.tv.leanback.ilnterface

interface NavigationMenuCallback {
    fun navMenuToggle(toShow: Boolean)
}
