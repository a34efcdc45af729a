/*
 * Pairs one DataSubCat payload with a status string; it has no message field.
 */
package com.elbedex.tv.leanback.model

data class SubCatType(
    val data: DataSubCat,
    val status: String
)
