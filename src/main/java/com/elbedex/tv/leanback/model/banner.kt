/*
 * A response wrapper: a status string plus a list of DataBanner items.
 */
package com.elbedex.tv.leanback.model

data class banner(
    val status: String,
    val data: List<DataBanner>
)
