/*
 * Holds a list of DataHome items alongside status and message strings.
 */
package com.elbedex.tv.leanback.model

data class HomeType(
    val data: List<DataHome>,
    val status: String,
    val message: String
)
