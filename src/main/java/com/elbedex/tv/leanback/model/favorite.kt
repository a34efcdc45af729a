package com.elbedex.tv.leanback.model

/**
 * data is the server's answer to the toggle: "added" when the title is now a favorite.
 */
data class favorite(
    val status: String,
    val data: String
)
