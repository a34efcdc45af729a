/*
 * Holds one channel's listing with its programs and lets Android components pass it around by
 * flattening it into a Parcel. writeToParcel writes each field in a fixed order. The nested
 * Creator, exposed as the static CREATOR field, reads the fields back in that same order to
 * rebuild the object. The program list travels as a count followed by each program's own parcel
 * data.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable

data class ChannelTv(
    val cat_id: String? = null,
    val channel_favorites: Int,
    val channel_icon: String,
    val channel_id: String,
    val channel_name_en: String,
    val channel_name_th: String,
    val channel_number: Int,
    val channel_screenshot: String,
    val channel_viewers: Int,
    val is_favorite: Int,
    val programs: List<Program>,
    val view_allowed: Int,
    val channel_resolutions: String,
    val channel_have_rerun: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here must match a read at the same position in createFromParcel; adding or
     * reordering a field on only one side shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cat_id)
        parcel.writeInt(channel_favorites)
        parcel.writeString(channel_icon)
        parcel.writeString(channel_id)
        parcel.writeString(channel_name_en)
        parcel.writeString(channel_name_th)
        parcel.writeInt(channel_number)
        parcel.writeString(channel_screenshot)
        parcel.writeInt(channel_viewers)
        parcel.writeInt(is_favorite)
        // The size goes first so the reader knows how many programs to read before view_allowed.
        parcel.writeInt(programs.size)
        programs.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(view_allowed)
        parcel.writeString(channel_resolutions)
        parcel.writeInt(channel_have_rerun)
    }

    class Creator : Parcelable.Creator<ChannelTv> {
        override fun createFromParcel(parcel: Parcel): ChannelTv {
            val cat_id = parcel.readString()
            val channel_favorites = parcel.readInt()
            val channel_icon = parcel.readString()
            val channel_id = parcel.readString()
            val channel_name_en = parcel.readString()
            val channel_name_th = parcel.readString()
            val channel_number = parcel.readInt()
            val channel_screenshot = parcel.readString()
            val channel_viewers = parcel.readInt()
            val is_favorite = parcel.readInt()
            val programsSize = parcel.readInt()
            // Example: a written count of 3 gives three Program reads, then reading resumes at
            // view_allowed.
            val programs = ArrayList<Program>(programsSize)
            for (i in 0 until programsSize) {
                programs.add(Program.CREATOR.createFromParcel(parcel))
            }
            val view_allowed = parcel.readInt()
            val channel_resolutions = parcel.readString()
            val channel_have_rerun = parcel.readInt()
            // Only cat_id may be null; the other strings use !!, so a null string read from the
            // parcel throws here.
            return ChannelTv(cat_id, channel_favorites, channel_icon!!, channel_id!!, channel_name_en!!, channel_name_th!!, channel_number, channel_screenshot!!, channel_viewers, is_favorite, programs, view_allowed, channel_resolutions!!, channel_have_rerun)
        }

        override fun newArray(size: Int): Array<ChannelTv?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelTv> = Creator()
    }
}
