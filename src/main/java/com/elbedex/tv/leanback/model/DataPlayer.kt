/*
 * Bundles a Data payload with a status string and a list of Debug entries.
 */
package com.elbedex.tv.leanback.model

data class DataPlayer(
    val data: Data,
    val debug: List<Debug>,
    val status: String
)
