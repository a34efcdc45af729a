/*
 * Pairs a non-null status string with a non-null DataWrapper payload.
 */
package com.elbedex.tv.leanback.model

data class Packagelist(
    val data: DataWrapper,
    val status: String
)
