package com.elbedex.tv.leanback.model

/**
 * start_time is null when the channel has no schedule; the player then shows only the title.
 */
data class Programs(
    val title: String,
    val start_time: String?,
    val end_time: String
)
