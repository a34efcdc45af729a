/*
 * Immutable account record with identity, contact fields, balance and session id; both package
 * fields are typed Any, so their shape is unchecked.
 */
package com.elbedex.tv.leanback.model

data class Datap(
    val balance: Int,
    val email: String,
    val firstname: String,
    val id: String,
    val lastname: String,
    val newsletter: Int,
    val `package`: Any,
    val package_expire: Any,
    val phone: String,
    val session_id: String,
    val user: String
)
