/*
 * Groups a list of AllCat entries with a single ResultCat category.
 */
package com.elbedex.tv.leanback.model

data class HomeDataSubCat(
    val all_cats: List<AllCat>,
    val category: ResultCat
)
