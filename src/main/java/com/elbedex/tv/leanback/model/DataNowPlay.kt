/*
 * Wraps a single list of Programs so it can be read as one object.
 */
package com.elbedex.tv.leanback.model

data class DataNowPlay(
    val programs: List<Programs>
)
