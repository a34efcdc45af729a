/*
 * Holds the same four category string fields as Categories, without Parcelable support.
 */
package com.elbedex.tv.leanback.model

data class CategoryS(
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_type: String
)
