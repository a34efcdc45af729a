/*
 * Holds one related title's fields as Gson reads them from JSON, where @SerializedName maps a JSON
 * key onto a renamed property, and lets the object travel through an Android Parcel. writeToParcel
 * writes every field in declaration order, with the categories list written as a count followed by
 * each entry. Creator reads the same sequence back. Parcel data carries no keys, so the read and
 * write sequences must stay aligned field for field.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Related(
    val age_rating: String,
    val cat_type: String,
    @SerializedName("categories")
    val categories_related: List<Categories>,
    val content_hash: String,
    val country: String,
    val exclusive_tag: String,
    val hero_image: String,
    val is_favorite: Int,
    val last_position: Int,
    val newrelease: Int,
    @SerializedName("poster")
    val poster_related: String,
    val recommended: Int,
    val resume_episode: Int,
    val resume_episode_name_en: String,
    val resume_episode_name_th: String,
    val resume_season: Int,
    val resume_season_name_en: String,
    val resume_season_name_th: String,
    val runtime: Int,
    val synopsis_en: String,
    val synopsis_th: String,
    val thumb_title: String,
    @SerializedName("title_id")
    val title_id_related: Int,
    val title_name_en: String,
    @SerializedName("title_name_th")
    val name_th_related: String,
    val title_status: Int,
    val title_type: String,
    val year: Int

) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Related> = Creator()
    }

    class Creator : Parcelable.Creator<Related> {
        override fun createFromParcel(parcel: Parcel): Related {
            // Arguments are read by position in constructor order. Each !! throws if a string was
            // written as null.
            return Related(
                parcel.readString()!!,
                parcel.readString()!!,
                mutableListOf<Categories>().apply {
                    // This reads the size that writeToParcel wrote before the list. A count of 0
                    // gives an empty list, and each entry after that is read through
                    // Categories.CREATOR.
                    val count = parcel.readInt()
                    for (i in 0 until count) {
                        Categories.CREATOR.createFromParcel(parcel).let { add(it) }
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Related?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads in createFromParcel must follow this exact order. Adding, removing or reordering a
     * field means changing both methods.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.age_rating)
        dest.writeString(this.cat_type)
        dest.writeInt(this.categories_related.size)
        for (c in this.categories_related) {
            // Each category writes itself inline with no separator after the count. A reader must
            // therefore consume exactly that many entries before reading content_hash.
            c.writeToParcel(dest, flags)
        }
        dest.writeString(this.content_hash)
        dest.writeString(this.country)
        dest.writeString(this.exclusive_tag)
        dest.writeString(this.hero_image)
        dest.writeInt(this.is_favorite)
        dest.writeInt(this.last_position)
        dest.writeInt(this.newrelease)
        dest.writeString(this.poster_related)
        dest.writeInt(this.recommended)
        dest.writeInt(this.resume_episode)
        dest.writeString(this.resume_episode_name_en)
        dest.writeString(this.resume_episode_name_th)
        dest.writeInt(this.resume_season)
        dest.writeString(this.resume_season_name_en)
        dest.writeString(this.resume_season_name_th)
        dest.writeInt(this.runtime)
        dest.writeString(this.synopsis_en)
        dest.writeString(this.synopsis_th)
        dest.writeString(this.thumb_title)
        // The Parcel ignores property names, so this renamed title_id is still placed only by its
        // position.
        dest.writeInt(this.title_id_related)
        dest.writeString(this.title_name_en)
        dest.writeString(this.name_th_related)
        dest.writeInt(this.title_status)
        dest.writeString(this.title_type)
        dest.writeInt(this.year)
    }
}
