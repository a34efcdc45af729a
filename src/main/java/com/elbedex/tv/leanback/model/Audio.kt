/*
 * Holds an audio option's code, display name and whether it is selected.
 */
package com.elbedex.tv.leanback.model

data class Audio(
    val code: String,
    val name: String,
    val selected: Boolean
)
