/*
 * Declares one callback reporting an expanded flag plus a nullable last-selected string.
 */
package com.elbedex.tv.leanback.ilnterface

interface NavigationStateListener {
     fun onStateChanged(expanded: Boolean, lastSelected: String?)
}
