/*
 * A status and message pair returned for a user update.
 */
package com.elbedex.tv.leanback.model

data class UpdateUser(
    val status: String,
    val message: String
)
