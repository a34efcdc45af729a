/*
 * Holds a login reply: its status, a message and the returned User.
 */
package com.elbedex.tv.leanback.model

data class LoginResponse(
    val status: String,
    val message: String,
    val data: User
)
