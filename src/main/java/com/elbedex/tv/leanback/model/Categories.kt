/*
 * Holds four non-null category strings and moves them through a Parcel in one fixed order.
 * writeToParcel and CREATOR must stay in step.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcelable
import android.os.Parcel

/**
 * Parcelable by hand, so that Title and Related can read it inline through Categories.CREATOR.
 */
data class Categories(
    val cat_id: String,
    val cat_name_en: String,
    val cat_name_th: String,
    val cat_type: String
) : Parcelable {
    /**
     * Writes the fields in declaration order. createFromParcel reads them back positionally in
     * that same order, so reordering either side breaks the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cat_id)
        parcel.writeString(cat_name_en)
        parcel.writeString(cat_name_th)
        parcel.writeString(cat_type)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Categories> {
            // Each readString result is asserted non-null with !!, so a parcel holding a null
            // string throws instead of building a Categories.
            override fun createFromParcel(parcel: Parcel) =
                Categories(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<Categories?> = arrayOfNulls(size)
        }
    }
}
