/*
 * Holds one profile's name and image, plus its language, subtitle and server preferences.
 */
package com.elbedex.tv.leanback.model

data class ProfileDetail(
    val profile_id: Int,
    val profile_name: String,
    val profile_image: String,
    val profile_pref_lang: String,
    val profile_pref_sub: String,
    val profile_pref_server: Int
)
