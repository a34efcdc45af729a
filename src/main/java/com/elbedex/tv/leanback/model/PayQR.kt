/*
 * Carries a message, a status and a QRredirect that may be null, so callers must check data.
 */
package com.elbedex.tv.leanback.model

data class PayQR (
    val message: String,
    val status: String,
    val data:QRredirect?
)
