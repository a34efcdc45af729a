/*
 * Top-level mutable holder for the last PIN that PinViewActivity parsed.
 */
package com.elbedex.tv.leanback.ui.account

var intText: Int? = null
