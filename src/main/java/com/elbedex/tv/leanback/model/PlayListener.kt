/*
 * Holds only a read-only, non-null message and status string.
 */
package com.elbedex.tv.leanback.model

data class PlayListener(
    val message: String,
    val status: String
)
