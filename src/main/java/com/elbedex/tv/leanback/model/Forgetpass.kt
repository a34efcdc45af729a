/*
 * Plain value holder pairing an integer data field with status, message and a debug flag.
 */
package com.elbedex.tv.leanback.model

data class Forgetpass(
    val data: Int,
    val debug: Boolean,
    val status: String,
    val message:String
)
