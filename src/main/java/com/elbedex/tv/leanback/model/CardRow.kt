/*
 * Pairs an optional title with a mutable card list; both default to null.
 */
package com.elbedex.tv.leanback.model

data class CardRow(
    var mTitle: String? = null,
    var mCard: ArrayList<Card>? = null
)
