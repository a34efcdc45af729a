/*
 * Holds a category's id, two names and type, all non-null strings.
 */
package com.elbedex.tv.leanback.model

data class CategoryDetail(
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_type: String
)
