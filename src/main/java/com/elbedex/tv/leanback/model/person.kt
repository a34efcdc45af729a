/*
 * A response wrapper: a status string plus a single DataPerson payload.
 */
package com.elbedex.tv.leanback.model

data class person(
    val status: String,
    val data: DataPerson
)
