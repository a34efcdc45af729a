/*
 * Immutable record of one episode: its season and episode numbers, watched state, last position
 * and percentage watched, plus flags marking the current season and episode.
 */
package com.elbedex.tv.leanback.model

data class Episode(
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
    val current_episode: Boolean,
    val current_season: Boolean,
    val percentage_watched: Int
)
