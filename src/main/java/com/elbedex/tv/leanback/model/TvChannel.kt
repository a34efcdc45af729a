/*
 * Pairs one DataCh payload with a status string and no message.
 */
package com.elbedex.tv.leanback.model

data class TvChannel(
        val data: DataCh,
        val status: String
)
