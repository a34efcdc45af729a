/*
 * A status and message pair returned for a report request.
 */
package com.elbedex.tv.leanback.model

data class report(
    val status: String,
    val message: String
)
