/*
 * Holds one TV category, like ResultCat but listing ChannelTvT entries and no titles.
 */
package com.elbedex.tv.leanback.model

data class ResultCatTv (
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_subtitle_en: Any,
    val cat_subtitle_th: Any,
    val cat_type: String,
    val channels: List<ChannelTvT>,
    val display_type: String,
    val title_count: Int
)
