/*
 * Carries only message and status strings, with no data payload at all.
 */
package com.elbedex.tv.leanback.model

data class Submit_Coupon(
    val message: String,
    val status: String,
)
