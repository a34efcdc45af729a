/*
 * Holds one title record, including its nested category and related lists, and carries it across
 * Android Parcel boundaries. writeToParcel writes every field in a fixed order and puts each
 * list's element count before its items. Creator.createFromParcel reads the values back by
 * position in that same order and passes them straight into the constructor. Nested items are
 * handed to Categories.CREATOR and Related.CREATOR. The static CREATOR field is where the
 * framework looks to rebuild instances.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * createFromParcel passes these parameters by position, so adding or reordering one means changing
 * writeToParcel and the Creator together.
 */
data class Title(
    val age_rating: String,
    var cat_type: String,
    var cat_name: String,
    var cat_id: String,
    var display_type: String,
    val categories: List<Categories>,
    val content_hash: String,
    val country: String,
    val exclusive_tag: String,
    val hero_image: String,
    val is_favorite: Int,

    val last_position: Int,
    val percentage_watched: Int,
    val newrelease: Int,
    val poster: String,
    val recommended: Int,
    val recommended_tag: String,
    val resume_episode: Int,
    val resume_episode_name_en: String,
    val resume_episode_name_th: String,
    val resume_season: Int,
    val resume_season_name_en: String,
    val resume_season_name_th: String,
    val runtime: Int,
    val synopsis_en: String,
    val synopsis_th: String,
    val studio: String,
    val thumb_title: String,
    val title_id: String,
    val title_name_en: String,
    val title_name_th: String,
    val title_status: Int,
    val title_type: String,
    val title_packages: String,
    val year: Int,
    val resume_thumb: String,
    val thai_dub: Int,
    val thai_sub: Int,
    val ep_count: Int,
    val studio_img: String,
    @field:SerializedName("related")
    val related: List<Related>
): Parcelable {

    /**
     * A result of 0 reports that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Nothing tags the values, so this write order is the whole format, and createFromParcel must
     * read each slot with the same type in the same sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(age_rating)
        parcel.writeString(cat_type)
        parcel.writeString(cat_name)
        parcel.writeString(cat_id)
        parcel.writeString(display_type)
        // The count tells the reader how many nested items follow. For example, two categories
        // write 2, then the first category's fields, then the second's.
        parcel.writeInt(categories.size)
        // Each category writes into the shared parcel with no separator, so
        // Categories.writeToParcel must write exactly what Categories.CREATOR reads.
        categories.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(content_hash)
        parcel.writeString(country)
        parcel.writeString(exclusive_tag)
        parcel.writeString(hero_image)
        parcel.writeInt(is_favorite)
        parcel.writeInt(last_position)
        parcel.writeInt(percentage_watched)
        parcel.writeInt(newrelease)
        parcel.writeString(poster)
        parcel.writeInt(recommended)
        parcel.writeString(recommended_tag)
        parcel.writeInt(resume_episode)
        parcel.writeString(resume_episode_name_en)
        parcel.writeString(resume_episode_name_th)
        parcel.writeInt(resume_season)
        parcel.writeString(resume_season_name_en)
        parcel.writeString(resume_season_name_th)
        parcel.writeInt(runtime)
        parcel.writeString(synopsis_en)
        parcel.writeString(synopsis_th)
        parcel.writeString(studio)
        parcel.writeString(thumb_title)
        parcel.writeString(title_id)
        parcel.writeString(title_name_en)
        parcel.writeString(title_name_th)
        parcel.writeInt(title_status)
        parcel.writeString(title_type)
        parcel.writeString(title_packages)
        parcel.writeInt(year)
        parcel.writeString(resume_thumb)
        parcel.writeInt(thai_dub)
        parcel.writeInt(thai_sub)
        parcel.writeInt(ep_count)
        parcel.writeString(studio_img)
        // The related list is written last, as a count followed by its items, which matches the
        // final block of createFromParcel.
        parcel.writeInt(related.size)
        related.forEach { it.writeToParcel(parcel, flags) }
    }

    class Creator : Parcelable.Creator<Title> {
        /**
         * Each readString()!! throws NullPointerException if it meets a null string slot, so every
         * string must have been written as non-null at the matching position.
         */
        override fun createFromParcel(parcel: Parcel): Title {
            return Title(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                run {
                    // The size read here presizes the list. A size of 0 skips the loop and gives
                    // an empty list, while a negative size makes the ArrayList constructor throw
                    // IllegalArgumentException.
                    val size = parcel.readInt()
                    ArrayList<Categories>(size).apply {
                        for (i in 0 until size) {
                            add(Categories.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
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
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                run {
                    // Mirrors the categories block and reads the trailing related count and its
                    // items.
                    val size = parcel.readInt()
                    ArrayList<Related>(size).apply {
                        for (i in 0 until size) {
                            add(Related.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        /**
         * Returns an all-null array of the requested length, which the caller fills with Title
         * instances.
         */
        override fun newArray(size: Int): Array<Title?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Title> = Creator()
    }
}
