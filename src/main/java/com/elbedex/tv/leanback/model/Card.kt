/*
 * Holds a nullable title and image URI and makes them Parcelable by writing both strings and
 * reading them back through the CREATOR companion.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable

data class Card(var mTitle: String? = null, var mImageUri: String? = null) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mTitle)
        parcel.writeString(mImageUri)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads must mirror writeToParcel's order, title then image URI; swapping either side would
     * exchange the two fields.
     */
    companion object CREATOR : Parcelable.Creator<Card> {
        override fun createFromParcel(parcel: Parcel): Card {
            return Card(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Card?> {
            return arrayOfNulls(size)
        }
    }
}
