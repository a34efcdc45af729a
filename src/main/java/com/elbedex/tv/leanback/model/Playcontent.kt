/*
 * Moves a content hash, title and saved position and percent between Android components through a
 * hand-written Parcelable.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable

data class Playcontent(
    val content_hash: String,
    val play_title: String,
    val last_position: Int,
    val last_percent: Int
) : Parcelable {
    /**
     * Field order here must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content_hash)
        parcel.writeString(play_title)
        parcel.writeInt(last_position)
        parcel.writeInt(last_percent)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Playcontent> {
        /**
         * The !! throws if a null string was written.
         */
        override fun createFromParcel(parcel: Parcel): Playcontent {
            return Playcontent(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Playcontent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Playcontent> = Creator()
    }
}
