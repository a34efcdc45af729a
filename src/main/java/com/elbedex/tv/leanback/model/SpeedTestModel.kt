/*
 * Wraps a speed-test response: a list of DataSpeedTest entries plus status and message strings.
 */
package com.elbedex.tv.leanback.model

data class SpeedTestModel(
    val data: List<DataSpeedTest>,
    val status: String,
    val message: String
)
