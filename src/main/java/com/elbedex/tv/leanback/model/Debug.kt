/*
 * Immutable record of nine debug values; the data class supplies equality, hashing and copy.
 */
package com.elbedex.tv.leanback.model

data class Debug(
    val allow_surround: Int,
    val audio: String,
    val content_id: String,
    val ip: String,
    val res: String,
    val sub: String,
    val type: String,
    val ua: String,
    val user_id: String
)
