/*
 * Immutable record of one live sports match, with its teams, emblems, league, times, status and
 * main channel details.
 */
package com.elbedex.tv.leanback.model

/**
 * Times stay plain strings, so any parsing or comparison is left to the code that reads them.
 */
data class DataLiveTv(
    val match_id:Int,
    val match_country: String,
    val match_sport: String,
    val match_league: String,
    val match_title: String,
    val match_home: String,
    val match_home_emblem: String,
    val match_away: String,
    val match_away_emblem: String,
    val match_date: String,
    val match_date_human: String,
    val match_date_end: String,
    val match_status: String,
    val match_main_channel_code: String,
    val match_main_channel_icon: String,
    val match_main_channel_name: String

    )
