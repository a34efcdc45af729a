package com.elbedex.tv.leanback.ui.menu

var lastKeyDownTime = System.currentTimeMillis()

var profile_name: String = ""

/**
 * Fixed 1.5 scale, not the device density: 10 dp gives 15 px.
 */
fun dpToPx(dp: Int): Int = (dp * 1.5).toInt()
