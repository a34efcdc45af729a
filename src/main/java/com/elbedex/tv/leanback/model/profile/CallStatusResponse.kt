/*
 * Gson maps a response whose status and data fields are both plain strings.
 */
package com.elbedex.tv.leanback.model.profile

import com.google.gson.annotations.SerializedName

data class CallStatusResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("data")
    val data: String
)
