/*
 * Holds only a read-only, non-null message and status string.
 */
package com.elbedex.tv.leanback.model

data class Paytm (
    val message: String,
    val status: String)
