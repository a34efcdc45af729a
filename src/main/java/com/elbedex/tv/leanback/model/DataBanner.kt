/*
 * Pairs two string URLs, one for the image and one for clicks.
 */
package com.elbedex.tv.leanback.model

data class DataBanner(
    val click_url: String,
    val img_url: String
)
