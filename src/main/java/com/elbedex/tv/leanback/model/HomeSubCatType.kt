/*
 * Wraps one HomeDataSubCat payload together with a status string.
 */
package com.elbedex.tv.leanback.model

data class HomeSubCatType(
    val data: HomeDataSubCat,
    val status: String
)
