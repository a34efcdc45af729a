/*
 * Holds one user's account snapshot as a single immutable-by-default record, pairing billing and
 * package fields with separate English and Thai text variants, and carrying the current profile's
 * details next to the full profile list.
 */
package com.elbedex.tv.leanback.model

import java.util.ArrayList

/**
 * The backticks let a property be named with the Kotlin keyword package. Only vod_language,
 * sub_language and profiles are var, so they can change after construction. The generated equals,
 * hashCode and copy use every constructor property, including the loosely typed payment_method.
 */
data class DataSum(
    val `package`: String,
    val user_money: Int,
    val days_left_en: String,
    val days_left_th: String,
    val days_left: Int,
    val email: String,
    val firstname: String,
    val user_id: String,
    val lastname: String,
    val user_register_date_formatted: String,
    val newsletter: Int,
    val next_billing_date_en: String,
    val next_billing_date_th: String,
    val user_package_expire: String,
    val user_package_expire_formatted: String,
    val user_package_time_left: String,
    val user_package_time_left_th: String,
    val user_package_name_en: String,
    val user_package_name_th: String,
    val package_recurring: Int,
    val payment_method: Any,
    val phone: String,
    val session_id: String,
    val user_username: String,
    val user_isguest: String,
    var vod_language: String?,
    var sub_language: String?,
    val reseller_contact: String?,
    val user_referral_code: String?,
    val user_referrals_count: Int,
    val user_referrals_total: Int,
    val current_profile_id: Int,
    val current_profile_name: String,
    val current_profile_image: String,
    val current_profile_image_url: String,
    val current_profile_pref_lang: String,
    val current_profile_pref_sub: String,
    val current_profile_hide_foreign: Int,
    var profiles: ArrayList<ProfileDetail>,
    val user_agent_contact: String,
    val user_allow_payment: Int
)
