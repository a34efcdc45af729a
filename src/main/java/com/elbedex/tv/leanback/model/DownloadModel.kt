/*
 * Wraps one download progress integer so it can travel through an Android Parcel; the Parcel
 * carries just that single Int.
 */
package com.elbedex.tv.leanback.model

import android.os.Parcel
import android.os.Parcelable

class DownloadModel(var progressDownload: Int): Parcelable {
    /**
     * Alias for progressDownload that reads and writes the same field.
     */
    var progress:Int
    get() = progressDownload
    set(value) {progressDownload = value}

    /**
     * Reads the Int back in the order writeToParcel wrote it.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(progressDownload)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DownloadModel> {
        override fun createFromParcel(parcel: Parcel): DownloadModel {
            return DownloadModel(parcel)
        }

        override fun newArray(size: Int): Array<DownloadModel?> {
            return arrayOfNulls(size)
        }
    }
}
