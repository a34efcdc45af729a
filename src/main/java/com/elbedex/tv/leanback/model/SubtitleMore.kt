/*
 * Pairs a label with a url string; neither field accepts null.
 */
package com.elbedex.tv.leanback.model

data class SubtitleMore(
    val label: String,
    val url: String
)
