/*
 * Holds three nullable strings and makes them Parcelable by writing and reading them in one fixed
 * order.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable

data class Subcat(
    var title_type: String? = null,
    var title_id: String? = null,
    var name_title: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the reads in createFromParcel, since fields are stored by position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title_type)
        out.writeString(title_id)
        out.writeString(name_title)

    }

    class Creator : Parcelable.Creator<Subcat> {
        /**
         * Reads title_type, title_id, then name_title; swapping either side's order would swap the
         * values.
         */
        override fun createFromParcel(parcel: Parcel): Subcat {
            return Subcat(
                parcel.readString(),
            parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Subcat?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Subcat> = Creator()
    }
}
