/*
 * Immutable description of one package offer, with status, price, duration, resolution limit, and
 * names and descriptions in en and th variants.
 */
package com.elbedex.tv.leanback.model

/**
 * Days and concurrency are Strings while id and price are Int, so any arithmetic on them needs
 * conversion first.
 */
data class Datapack(
    val package_status: Int,
    val concurrency: String,
    val content: String,
    val current: Int,
    val max_res: String,
    val package_days: String,
    val package_desc_en: String,
    val package_desc_th: String,
    val package_id: Int,
    val package_name_en: String,
    val package_name_th: String,
    val package_price: Int,
    val package_price_unit_en: String,
    val package_price_unit_th: String,
    val package_recommended: Int,
    val package_type: String
)
