/*
 * Holds one category from a Gson-parsed response, pairing its English and Thai labels with the
 * titles and channels it lists.
 */
package com.elbedex.tv.leanback.model

import com.google.gson.annotations.SerializedName

/**
 * Both subtitle fields are typed Any, so Gson keeps whatever JSON type arrives for them.
 */
data class ResultCat (
    val cat_id: String,
    @SerializedName("cat_name_en")
    val cat_name_en: String,
    @SerializedName("cat_name_th")
    val cat_name_th: String,
    val cat_subtitle_en: Any,
    val cat_subtitle_th: Any,
    val cat_type: String,
    val show_more: Int,
    val display_type: String,
    @SerializedName("title_count")
    val title_count: Int,
    @SerializedName("titles")
    val titles: List<Title>,
    @SerializedName("channels")
    val channels: List<ChannelTv>
)
