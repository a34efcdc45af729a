/*
 * A channel programme where only the start time may be null.
 */
package com.elbedex.tv.leanback.model

data class ProgramCh(
    val title: String,
    val start_time: String?,
    val end_time: String,
    val progress: Int
)
