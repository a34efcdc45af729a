/*
 * Holds a guest session id, user and email as nullable strings and makes them Parcelable, so they
 * can be put into Android Bundles or Intents.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable

data class GuestUser(
    val session_id: String?,
    val user:  String?,
    val email: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes fields in the same order the Parcel constructor reads them back; changing one order
     * without the other swaps values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(session_id)
        parcel.writeString(user)
        parcel.writeString(email)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable machinery finds it; newArray returns all-null slots.
     */
    companion object CREATOR : Parcelable.Creator<GuestUser> {
        override fun createFromParcel(parcel: Parcel): GuestUser {
            return GuestUser(parcel)
        }

        override fun newArray(size: Int): Array<GuestUser?> {
            return arrayOfNulls(size)
        }
    }
}
