/*
 * Has the same channel fields as ChannelTv, but channel_number is a String and programs are
 * ProgramT, with no resolution, rerun or Parcel support.
 */
package com.elbedex.tv.leanback.model

data class ChannelTvT(
    val cat_id: String,
    val channel_favorites: Int,
    val channel_icon: String,
    val channel_id: String,
    val channel_name_en: String,
    val channel_name_th: String,
    val channel_number: String,
    val channel_screenshot: String,
    val channel_viewers: Int,
    val is_favorite: Int,
    val programs: List<ProgramT>,
    val view_allowed: Int
)
