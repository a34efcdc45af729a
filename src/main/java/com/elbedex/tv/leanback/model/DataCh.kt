/*
 * Holds one category's id, English and Thai names, a title count and its list of ChannelTv
 * entries.
 */
package com.elbedex.tv.leanback.model

data class DataCh(
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_subtitle_en: Any,
    val cat_subtitle_th: Any,
    val channels: List<ChannelTv>,
    val title_count: Int
)
