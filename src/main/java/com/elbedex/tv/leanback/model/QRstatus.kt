/*
 * Wraps a single txn_status string as one comparable value.
 */
package com.elbedex.tv.leanback.model

data class QRstatus(
    val txn_status: String
)
