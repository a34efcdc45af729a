/*
 * Holds a person credit record and makes it Parcelable. writeToParcel emits eight strings and two
 * ints in declaration order, and the CREATOR companion reads them back in that exact order to
 * rebuild the object.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable

data class CardPersons(
    val date_added: String,
    val hits: Int,
    val person_id: Int,
    val person_name_en: String,
    val person_name_th: String,
    val person_role: String,
    val person_character: String,
    val person_thumb: String,
    val person_tmdb_id: String,
    val sub_title: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the parcel format, so adding or moving a field requires the same change
     * in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date_added)
        parcel.writeInt(hits)
        parcel.writeInt(person_id)
        parcel.writeString(person_name_en)
        parcel.writeString(person_name_th)
        parcel.writeString(person_role)
        parcel.writeString(person_character)
        parcel.writeString(person_thumb)
        parcel.writeString(person_tmdb_id)
        parcel.writeString(sub_title)
    }

    companion object CREATOR : Parcelable.Creator<CardPersons> {
        /**
         * Each readString result is forced non-null with !!, so a parcel holding a null string
         * throws NullPointerException instead of producing a record.
         */
        override fun createFromParcel(parcel: Parcel): CardPersons {
            return CardPersons(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CardPersons?> {
            return arrayOfNulls(size)
        }
    }
}
