/*
 * Wraps one DataVod payload with non-null status and message strings.
 */
package com.elbedex.tv.leanback.model

data class TvVod(
    val data: DataVod,
    val status: String,
    val message: String
)
