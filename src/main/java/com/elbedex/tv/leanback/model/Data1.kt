/*
 * Holds three values: an integer version, an APK URL and a day count.
 */
package com.elbedex.tv.leanback.model

data class Data1(
    val app_leanback_version: Int,
    val app_leanback_apk_url: String,
    val app_leanback_days_updated: Int
)
