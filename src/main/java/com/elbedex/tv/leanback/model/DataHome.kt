/*
 * Holds one slider entry with English and Thai titles and blurbs, image, logo, poster, video and
 * trailer fields, and title details; as a data class, two entries are equal when all fields match.
 */
package com.elbedex.tv.leanback.model

data class DataHome(
    val is_favorite: Int,
    val slider_blurb_en: String,
    val slider_blurb_th: String,
    val slider_cat_type: String,
    val slider_content_hash: String,
    val slider_content_trailer: String,
    val slider_embed_title_id: String,
    val slider_image: String,
    val slider_logo: String,
    val slider_poster: String,
    val slider_sort_order: Int,
    val slider_title_en: String,
    val slider_title_th: String,
    val slider_title_thumb: String,
    val slider_video: String,
    val title_id: String,
    val title_year: String,
    val title_studio_img: String,
    val title_country: String,
    val title_thai_dub: Int,
    val title_thai_sub: Int
)
