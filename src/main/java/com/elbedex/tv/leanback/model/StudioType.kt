/*
 * Wraps a list of DataStudios with non-null status and message strings.
 */
package com.elbedex.tv.leanback.model

data class StudioType(
    val data: List<DataStudios>,
    val status: String,
    val message: String
)
