/*
 * Wraps one DataSum payload with non-null status and message strings.
 */
package com.elbedex.tv.leanback.model

data class Summary(
    val data: DataSum,
    val status: String,
    val message: String
)
