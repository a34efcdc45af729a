/*
 * Immutable record of four text values, including SQL and two error strings.
 */
package com.elbedex.tv.leanback.model

data class DebugU (
    val description: String,
    val error1: String,
    val error2: String,
    val sql: String
)
