package com.elbedex.tv.leanback.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates parceling for these four properties, letting instances travel in Bundles.
 */
@Parcelize
data class Categories(
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_type: String
) : Parcelable
