/*
 * Holds an integer count and a list of Title items; the count is kept separately from the list's
 * size.
 */
package com.elbedex.tv.leanback.model

data class DataS(
    val result_count: Int,
    val result_titles: List<Title>
)
