/*
 * Pairs one DataNowPlay payload with a status string and no message.
 */
package com.elbedex.tv.leanback.model

data class TvNowPlay(
    val data: DataNowPlay,
    val status: String
)
