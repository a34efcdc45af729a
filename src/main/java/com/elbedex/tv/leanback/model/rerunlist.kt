/*
 * A response wrapper: a status string plus a list of Datare items.
 */
package com.elbedex.tv.leanback.model

data class rerunlist(
    val status: String,
    val data: List<Datare>
)
