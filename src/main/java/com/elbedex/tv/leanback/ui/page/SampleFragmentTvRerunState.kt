/*
 * Holds package-level state for the rerun page, including the last clicked channel id and the
 * stored context.
 */
@file:JvmName("SampleFragmentTvRerunKt")

package com.elbedex.tv.leanback.ui.page

import android.content.Context

var mLastKeyDownTime: Long = 0L
var pressedTime: Long = 0
internal  var statusRerun: Boolean = true
internal var chid: String? = null
internal var rerunContext: Context? = null
