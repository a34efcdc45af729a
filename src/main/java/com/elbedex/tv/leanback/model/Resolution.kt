/*
 * Plain holder for a resolution's code, name and selected flag.
 */
package com.elbedex.tv.leanback.model

data class Resolution(
    val code: String,
    val name: String,
    val selected: Boolean
)
