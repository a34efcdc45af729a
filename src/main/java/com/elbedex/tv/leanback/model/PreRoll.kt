/*
 * Groups a pre-roll's click link with its video links; only vid_link may be null.
 */
package com.elbedex.tv.leanback.model

data class PreRoll(
    val click_link: String,
    val vid_link: String?,
    val vid_link_web: String
)
