/*
 * Immutable holder for a QR string, two amounts and a txn_id.
 */
package com.elbedex.tv.leanback.model

data class QRresponse(
    val qr: String,
    val deposit_amount: String,
    val order_amount: Int,
    val txn_id: Int
)
