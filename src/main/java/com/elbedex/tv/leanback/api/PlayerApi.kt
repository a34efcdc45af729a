/*
 * Declares playback-side endpoints: resolving a VOD stream, timed and live TV streams, the
 * now-playing lookup, progress reporting, TV category and channel lists, the EPG re-run list and
 * the sport schedule. All are form-encoded POSTs returning unexecuted Calls. Most parameters are
 * nullable, and any null argument drops out of the body. Progress reporting sends content_duration
 * as a Long while positions and start times are Ints.
 */
package com.elbedex.tv.leanback.api

import com.elbedex.tv.leanback.model.DataPlayer
import com.elbedex.tv.leanback.model.LiveTvType
import com.elbedex.tv.leanback.model.PlayListener
import com.elbedex.tv.leanback.model.TvChannel
import com.elbedex.tv.leanback.model.TvNowPlay
import com.elbedex.tv.leanback.model.TvPlay
import com.elbedex.tv.leanback.model.TvType
import com.elbedex.tv.leanback.model.TvVod
import com.elbedex.tv.leanback.model.rerunlist
import com.elbedex.tv.leanback.retrofit.RetrofitClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * tv_nowplay is the only call here without session_id, and tv_cat posts to main_categories/
 * directly under the base URL rather than under contents/. tv_chanlist sends sort_desc as the text
 * true or false.
 */
interface PlayerApi{
    /* for player content */
    @FormUrlEncoded
    @POST("contents/play_vod_legacy/")
    fun playerContent(@Field("session_id") session : String?,
                      @Field("content_hash") contentHash: String?,
                      @Field("res") resolutions: String?,
                      @Field("audio") languages: String?,
                      @Field("sub") subTitle: String?,
                      @Field("allow_surround") allowSurround: Int?
    ): Call<DataPlayer>

    /* for tv play timing*/
    @FormUrlEncoded
    @POST("contents/play_tv/")
    fun exo_cat(@Field("session_id") session : String?,
                @Field("channel_code") channel_id: String?,
                @Field("category_code") cat_id : String?,
                @Field("res") resolution : String?,
                @Field("platform") platform : String?,
                @Field("start_time") start_time : Int?,
                @Field("duration") duration : Int?
    ): Call<TvPlay>

    /* for tv play live */
    @FormUrlEncoded
    @POST("play/live/")
    fun exo_cat2(@Field("session_id") session : String?,
                @Field("channel_number") channel_id: String?,
                @Field("res") resolution : String?
    ): Call<TvVod>


    /* for tv now_playing */
    @FormUrlEncoded
    @POST("livetv/nowplaying/")
    fun tv_nowplay(@Field("channel_id")channelId : String?
    ): Call<TvNowPlay>

    /* for listener */
    @FormUrlEncoded
    @POST("user/play_listener/")
    fun exo_listener(@Field("content_type")content_type : String?,
                   @Field("session_id")session : String?,
                   @Field("content_id")contentHash: String?,
                   @Field("title_id")title_id: String?,
                   @Field("start_time")start_time: Int?,
                   @Field("last_position")last_position: Int?,
                   @Field("content_duration")content_duration: Long?): Call<PlayListener>

    /* for home tv list */
    @FormUrlEncoded
    @POST("main_categories/")
    fun tv_cat(
        @Field("session_id") session: String,
        @Field("cat_type") cat_type: String,
        @Field("show_titles") show_titles: String
    ): Call<TvType>

    /* for tv channel list of a sub category */
    @FormUrlEncoded
    @POST("livetv/sub_category/")
    fun tv_chanlist(@Field("session_id") session : String,
                    @Field("sub_cat")sub_cat : String,
                    @Field("sort_desc")sort_desc : Boolean): Call<TvChannel>

    /* for home tv re-run list */
    @FormUrlEncoded
    @POST("livetv/epg/")
    fun tv_rerunlist(@Field("session_id") session : String?,
                     @Field("channel_id")channelId : String?,
                     @Field("mode")mode : String?,
                     @Field("date")date : String?): Call<rerunlist>

    /* for home tv list of hight light sport */
    @FormUrlEncoded
    @POST("contents/sport_schedule/")
    fun tv_highlightsport(@Field("session_id") session : String): Call<LiveTvType>

    /**
     * Shares its simple name with the holder in PersonCategoryApi, so callers tell the two apart
     * by the outer interface.
     */
    object PlayerCallApi{
        val BASE_URL = "https://api.service.example/api/"
        // Re-created through RetrofitClient on every read; the !! throws NullPointerException if
        // getClient yields null.
        val player_api : PlayerApi get() =  RetrofitClient.getClient(BASE_URL)!!.create(PlayerApi::class.java)
    }
}
