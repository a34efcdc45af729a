/*
 * Immutable record of one episode slot: eng and tha titles, Int start, end and duration, plus a
 * readable start string.
 */
package com.elbedex.tv.leanback.model

data class Datare(
    val desc: String,
    val duration: Int,
    val end_time: Int,
    val episode_id: String,
    val episode_name: String,
    val recorded: Int,
    val start_time: Int,
    val start_time_human: String,
    val title_id: String,
    val title_name_eng: String,
    val title_name_tha: String
)
