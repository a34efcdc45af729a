/*
 * Describes one category row: names, untyped subtitles, its titles, and the counts of titles and
 * pages.
 */
package com.elbedex.tv.leanback.model

data class Category(
    val row_order: Int,
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_subtitle_en: Any,
    val cat_subtitle_th: Any,
    val cat_type: String,
    val title_count: Int,
    val titles: List<Title>,
    val page_count: Int
)
