/*
 * A response wrapper: a status string plus one DataS payload.
 */
package com.elbedex.tv.leanback.model

data class Search(
    val status: String,
    val data: DataS
)
