/*
 * Carries a verification response as a message and a status string.
 */
package com.elbedex.tv.leanback.model

data class CheckVerify(
    val message: String,
    val status: String
)
