/*
 * Holds one episode's details in fifteen read-only, non-null properties; data-class equality,
 * hashing and copy cover all of them, and duration stays a String.
 */
package com.elbedex.tv.leanback.model

data class Nextepisode(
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
    val content_title_en: String,
    val content_title_th: String,
    val content_type: String,
    val percentage_watched: Int
)
