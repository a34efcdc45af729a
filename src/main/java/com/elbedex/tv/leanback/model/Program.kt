/*
 * A programme entry with a title, optional start and end times and an optional progress value,
 * made Parcelable by hand. writeToParcel and Creator.createFromParcel must keep the same field
 * order, or values land in the wrong fields.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable

data class Program(
    val title: String,
    val start_time: String?,
    val end_time: String?,
    val progress: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written in field order; writeValue keeps a null progress distinct from 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(start_time)
        parcel.writeString(end_time)
        parcel.writeValue(progress)
    }

    class Creator : Parcelable.Creator<Program> {
        override fun createFromParcel(parcel: Parcel): Program {
            // title is never null when written, so the empty-string fallback only covers a parcel
            // missing that string.
            return Program(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?
            )
        }

        override fun newArray(size: Int): Array<Program?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Program> = Creator()
    }
}
