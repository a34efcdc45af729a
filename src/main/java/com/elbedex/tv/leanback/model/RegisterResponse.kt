/*
 * Pairs a message with a status, both non-null strings.
 */
package com.elbedex.tv.leanback.model

data class RegisterResponse(
    val message: String,
    val status: String
)
