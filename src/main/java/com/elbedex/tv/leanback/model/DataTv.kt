/*
 * Wraps a list of ResultCatTv items as its only field, with no other data.
 */
package com.elbedex.tv.leanback.model

data class DataTv(
    val result_cats: List<ResultCatTv>
)
