package com.elbedex.tv.leanback.model

/**
 * is_admin is typed Int, not Boolean, so read it as a number.
 */
data class DataVod(
    val channel: Channel,
    val is_admin: Int,
    val link: String,
    val link_crypt: String?, // Can be null
    val pre_roll: PreRoll,
    val message: String? // Can be null
)
