/*
 * Wraps one DataTvPlay payload with non-null status and message strings.
 */
package com.elbedex.tv.leanback.model

data class TvPlay(
    val data: DataTvPlay,
    val status: String,
    val message: String
)
