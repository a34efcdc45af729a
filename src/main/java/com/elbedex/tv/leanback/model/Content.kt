/*
 * Immutable record of one content entry's text, episode and season numbers, and watch progress,
 * with no logic of its own; duration stays text while position and percentage are integers.
 */
package com.elbedex.tv.leanback.model

data class Content(
    val content_desc: String,
    val content_duration: String,
    val content_episode: Int,
    val content_hash: String,
    val content_is_watched: Boolean,
    val content_lastposition: Int,
    val content_name: String,
    val content_season: Int,
    val content_season_type_en: String,
    val content_season_type_th: String,
    val content_thumb: String,
    val content_type: String,
    val percentage_watched: Int
)
