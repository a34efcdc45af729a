/*
 * Wraps a detail response: a DataDetail payload and a status.
 */
package com.elbedex.tv.leanback.model

data class MovieDetail(
    val data: DataDetail,
    val status: String
)
