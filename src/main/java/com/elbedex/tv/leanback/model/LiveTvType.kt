/*
 * Holds a list of DataLiveTv items and a status string, with no message field.
 */
package com.elbedex.tv.leanback.model

data class LiveTvType(
    val data: List<DataLiveTv>,
    val status: String
)
