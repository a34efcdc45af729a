/*
 * Pairs a Datap payload with a status and a message string.
 */
package com.elbedex.tv.leanback.model

data class Processpass(
    val data: Datap,
    val status: String,
    val message: String
)
