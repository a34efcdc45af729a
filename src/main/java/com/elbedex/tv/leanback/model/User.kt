package com.elbedex.tv.leanback.model

/**
 * Same shape as GuestUser, but not Parcelable: LoginCallback only reads it.
 */
data class User(
    val session_id: String?,
    val user: String?,
    val email: String?
)
