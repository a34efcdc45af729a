/*
 * Pairs a message string with a status string as one immutable value.
 */
package com.elbedex.tv.leanback.model

data class ChangeServerModel(
    val message: String,
    val status: String
)
