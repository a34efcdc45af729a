/*
 * A programme with a title, a start time and an end time, none of them nullable.
 */
package com.elbedex.tv.leanback.model

data class ProgramT(
    val title: String,
    val start_time: String,
    val end_time: String
)
