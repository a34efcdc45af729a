/*
 * Wraps a list of Datapack items as its only field, with no other data.
 */
package com.elbedex.tv.leanback.model

data class DataWrapper(
    val packages: List<Datapack>
)
