/*
 * Pairs status and message strings with a non-null GuestUser; only GuestUser itself is Parcelable.
 */
package com.elbedex.tv.leanback.model

data class LoginGuestResponse(
    val status: String,
    val message: String,
    val data: GuestUser
)
