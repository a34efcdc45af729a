/*
 * One person with English and Thai names, counters, a thumbnail and linked titles, marked
 * Serializable for Java object serialization.
 */
package com.elbedex.tv.leanback.model

import java.io.Serializable

data class DataPerson(
    val date_added: String,
    val hits: Int,
    val page_count: Int,
    val person_id: Int,
    val person_name_en: String,
    val person_name_th: String,
    val person_role: Any,
    val person_thumb: String,
    val person_tmdb_id: String,
    val sub_title: String,
    val titles: List<Title>
):Serializable
