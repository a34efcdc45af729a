/*
 * Pairs one Category with a list of AllCat entries; neither field may be null.
 */
package com.elbedex.tv.leanback.model

data class DataSubCat(
    val all_cats: List<AllCat>,
    val category: Category
)
