/*
 * Holds one channel's data as an immutable value, with ids, names in two languages, images, counts
 * and flags.
 */
package com.elbedex.tv.leanback.model

/**
 * Only the last four fields accept null, and the generated equals, hashCode and copy use all
 * eighteen fields.
 */
data class Channel(
    val cat_id: String,
    val channel_favorites: Int,
    val channel_icon: String,
    val channel_id: String,
    val channel_name_en: String,
    val channel_name_th: String,
    val channel_number: String,
    val channel_screenshot: String,
    val channel_viewers: String,
    val is_favorite: Int,
    val nowplaying: String,
    val view_allowed: Int,
    val selected_resolution: String,
    val channel_resolutions:String,
    val channel_id_next: String?,
    val channel_id_prev: String?,
    val category_index: Int?,
    val channel_index: Int?

)
