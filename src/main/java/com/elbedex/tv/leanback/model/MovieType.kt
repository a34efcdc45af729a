/*
 * Wraps a movie-type response: its payload, status and message.
 */
package com.elbedex.tv.leanback.model

data class MovieType(
    val data: DataMovieType,
    val status: String,
    val message: String
)
