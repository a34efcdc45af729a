package com.elbedex.tv.leanback.ui.account

/**
 * Top-level, so a single value is shared across the whole process.
 */
var langplayer:String = ""
