/*
 * Immutable record of one title: its names, synopses and resume episode and season names each come
 * in paired _en and _th fields, and its categories come as a list of CategoryDetailX.
 */
package com.elbedex.tv.leanback.model

/**
 * Flags such as is_favorite, newrelease and recommended are typed Int, not Boolean; every field is
 * non-null, so each must be supplied on construction.
 */
data class RelateDetail(
    val age_rating: String,
    val cat_type: String,
    val categories: List<CategoryDetailX>,
    val content_hash: String,
    val country: String,
    val exclusive_tag: String,
    val hero_image: String,
    val is_favorite: Int,
    val last_position: Int,
    val newrelease: Int,
    val poster: String,
    val recommended: Int,
    val recommended_tag: String,
    val resume_episode: Int,
    val resume_episode_name_en: String,
    val resume_episode_name_th: String,
    val resume_season: Int,
    val resume_season_name_en: String,
    val resume_season_name_th: String,
    val runtime: Int,
    val synopsis_en: String,
    val synopsis_th: String,
    val thumb_title: String,
    val title_id: String,
    val title_name_en: String,
    val title_name_th: String,
    val title_status: Int,
    val title_type: String,
    val year: Int
)
