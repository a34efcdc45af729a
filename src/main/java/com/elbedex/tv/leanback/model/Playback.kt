/*
 * Holds one content item's playback details as an immutable value: stream links, saved position,
 * season and episode numbers, and language, resolution and subtitle selections.
 */
package com.elbedex.tv.leanback.model

/**
 * Every property is non-null and has no default, so Kotlin callers must supply every value;
 * equals, hashCode and copy come from the data class.
 */
data class Playback(
    val cuepoints: Cuepoints,
    val current_episode: Int,
    val current_season: Int,
    val content_id: Int,
    val languages: String,
    val languages_full: String,
    val last_position: Int,
    val link: String,
    val link_crypt_web: String,
    val nextepisode: Nextepisode,
    val resolutions: String,
    val selected_language: String,
    val selected_language_full: String,
    val selected_res: String,
    val selected_sub: String,
    val selected_sub_full: String,
    val status: String,
    val subtitles_full: String,
    val thumbnails_link: String,
    val url_direct: String,
    val url_direct_secure: String,
    val subtitles_external: Map<String, SubtitleMore>
)
