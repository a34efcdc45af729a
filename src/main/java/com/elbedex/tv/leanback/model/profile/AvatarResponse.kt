/*
 * Gson maps a response's status string and its list of Data entries.
 */
package com.elbedex.tv.leanback.model.profile

import com.google.gson.annotations.SerializedName

data class AvatarResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("data")
    val data: List<Data>
)
