/*
 * Immutable holder for one content item's details and watch progress; content_desc and
 * content_name are typed Any, so readers must check or cast them before use.
 */
package com.elbedex.tv.leanback.model

data class Feature(
    val content_desc: Any,
    val content_duration: Int,
    val content_episode: Int,
    val content_hash: String,
    val content_is_watched: Boolean,
    val content_lastposition: Int,
    val content_name: Any,
    val content_season: Int,
    val content_season_type_en: String,
    val content_season_type_th: String,
    val content_thumb: String,
    val content_type: String,
    val percentage_watched: Int
)
