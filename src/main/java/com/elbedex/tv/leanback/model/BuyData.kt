/*
 * Holds a nullable integer pay amount, so readers must handle its absence.
 */
package com.elbedex.tv.leanback.model

data class BuyData(
    val pay_amount: Int?
)
