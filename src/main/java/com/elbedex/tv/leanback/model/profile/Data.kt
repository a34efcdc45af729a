/*
 * Gson maps one entry holding a file name and its URL.
 */
package com.elbedex.tv.leanback.model.profile

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("filename")
    val filename: String,
    @SerializedName("url")
    val url: String
)
