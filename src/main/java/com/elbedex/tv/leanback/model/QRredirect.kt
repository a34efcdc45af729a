/*
 * Pairs a transaction id with the URL to redirect to.
 */
package com.elbedex.tv.leanback.model

data class QRredirect(
    val txn_id: Int,
    val redirect_url: String
)
