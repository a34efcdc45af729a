/*
 * Pairs an edge group string with a speed test URL string, both non-null.
 */
package com.elbedex.tv.leanback.model

data class DataSpeedTest(
    val edge_group: String,
    val edge_speedtest_url: String
)
