/*
 * Declares the two favorite-toggle POSTs, one keyed by title_id for titles and one by channel_id
 * for live channels, both answered with the favorite model; Retrofit leaves a field out of the
 * form body when its argument is null.
 */
package com.elbedex.tv.leanback.api

import com.elbedex.tv.leanback.model.favorite
import com.elbedex.tv.leanback.retrofit.RetrofitClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FavoritApi{

    /* for movies fav */
    @FormUrlEncoded
    @POST("titles/togglefav/")
    fun mov_fav(@Field("session_id") session : String?,
                @Field("title_id")title_id : String?): Call<favorite>

    /* for exo fav */
    @FormUrlEncoded
    @POST("livetv/togglefav/")
    fun exo_fav(@Field("session_id") session : String?,
                @Field("channel_id")channel_id : String?): Call<favorite>

    object Faverite{
        val BASE_URL = "https://api.service.example/api/"
        // Builds a fresh proxy through RetrofitClient on every read.
        val fav_api : FavoritApi get() =  RetrofitClient.getClient(BASE_URL)!!.create(FavoritApi::class.java)
    }
}
