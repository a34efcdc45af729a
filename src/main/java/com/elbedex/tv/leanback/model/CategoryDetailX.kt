/*
 * Holds the same four non-null string fields as CategoryDetail.
 */
package com.elbedex.tv.leanback.model

data class CategoryDetailX(
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_type: String
)
