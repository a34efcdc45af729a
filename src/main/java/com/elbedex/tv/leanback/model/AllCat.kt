/*
 * Holds one category record; both subtitle fields are typed Any, so readers must check their
 * runtime type.
 */
package com.elbedex.tv.leanback.model

data class AllCat(
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_subtitle_en: Any,
    val cat_subtitle_th: Any,
    val cat_type: String
)
