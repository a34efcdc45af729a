/*
 * Pairs two category lists, mapped to the all_cats and result_cats JSON keys through Gson
 * annotations.
 */
package com.elbedex.tv.leanback.model

import com.google.gson.annotations.SerializedName

data class DataMovieType(
    @SerializedName("all_cats")
    val all_cats: List<AllCat>,
    @SerializedName("result_cats")
    val result_cats: List<ResultCat>
)
