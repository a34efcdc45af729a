/*
 * Pairs a Channel with a URL string; only stream_id may be null.
 */
package com.elbedex.tv.leanback.model

data class DataTvPlay(
    val channel: Channel,
    val url: String,
    val stream_id: String?
)
