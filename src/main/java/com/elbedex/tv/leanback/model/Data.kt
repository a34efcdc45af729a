/*
 * Aggregates one content's details, such as its groups, episodes, persons, playback and title,
 * with badges and flags, all held as immutable non-null properties.
 */
package com.elbedex.tv.leanback.model

data class Data(
    val audio_badge: String,
    val content: Content,
    val content_groups: List<ContentGroup>,
    val episodes: List<Episode>,
    val has_package: Boolean,
    val is_admin: Int,
    val persons: List<CardPersons>,
    val playback: Playback,
    val resolution_badge: String,
    val title: Title,
    val title_audio: String,
    val title_subtitles: String
)
