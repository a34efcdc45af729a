/*
 * Immutable record of a group bundling ContentItem entries with its titles, descriptions, images
 * and flags.
 */
package com.elbedex.tv.leanback.model

/**
 * group_number is typed Any, so callers must check its runtime type before using it.
 */
data class ContentGroup(
    val content_is_watched: Boolean,
    val content_items: List<ContentItem>,
    val current_group: Boolean,
    val group_desc_en: String,
    val group_desc_th: String,
    val group_number: Any,
    val group_poster: String,
    val group_sub_title_en: String,
    val group_sub_title_th: String,
    val group_thumb: String,
    val group_title_en: String,
    val group_title_th: String
)
