/*
 * Mutable, parcelable pair of an optional title and card image URI, both defaulting to null.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Setting(
    var title: String?=null,
    var cardImageUri: String?=null
):Parcelable
