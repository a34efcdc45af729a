/*
 * Holds one studio's category type, image, name and code, with separate integer counts for its
 * live, movie and series entries.
 */
package com.elbedex.tv.leanback.model

data class DataStudios(
    val studio_cat_type: String,
    val studio_image: String,
    val studio_name: String,
    val studio_code: String,
    val studio_count_live: Int,
    val studio_count_movie: Int,
    val studio_count_series: Int
)
