/*
 * A response wrapper: a status string plus a single Data1 payload.
 */
package com.elbedex.tv.leanback.model

data class checkVersion(
    val status: String,
    val data: Data1
)
