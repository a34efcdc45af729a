/*
 * Describes one subtitle by code and name, plus a non-null selected flag.
 */
package com.elbedex.tv.leanback.model

data class Subtitle(
    val code: String,
    val name: String,
    val selected: Boolean
)
