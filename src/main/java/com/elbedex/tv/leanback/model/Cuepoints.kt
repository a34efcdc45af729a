/*
 * Groups five integer markers for the recap, intro and credits segments.
 */
package com.elbedex.tv.leanback.model

data class Cuepoints(
    val credits_start: Int,
    val intro_end: Int,
    val intro_start: Int,
    val recap_end: Int,
    val recap_start: Int
)
