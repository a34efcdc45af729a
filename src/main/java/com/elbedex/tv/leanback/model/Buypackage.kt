/*
 * Wraps a message and status string with an optional BuyData payload.
 */
package com.elbedex.tv.leanback.model

data class Buypackage(
    val message: String,
    val status: String,
    val data: BuyData?
)
