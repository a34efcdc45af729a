/*
 * Pairs a status string with QRstatus data that may be null.
 */
package com.elbedex.tv.leanback.model

data class CheckQR(
    val status: String,
    val data: QRstatus?
)
