/*
 * Pairs one DataTv payload with a status string and no message.
 */
package com.elbedex.tv.leanback.model

data class TvType(
    val data: DataTv,
    val status: String
)
