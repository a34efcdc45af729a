/*
 * Declares the catalogue endpoints: category and sub-category listings, banners, title details,
 * studio counts, local and external search, playback error reports, history removal and import
 * requests. Each is a form-encoded POST whose first field is session_id, and each returns an
 * unexecuted Retrofit Call whose body is parsed into the named model. Paged listings take
 * page_size as text and page_index as a number, and both reach the server as form strings.
 */
package com.elbedex.tv.leanback.api

import com.elbedex.tv.leanback.model.HomeSubCatType
import com.elbedex.tv.leanback.model.MovieDetail
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.Search
import com.elbedex.tv.leanback.model.StudioType
import com.elbedex.tv.leanback.model.SubCatType
import com.elbedex.tv.leanback.model.banner
import com.elbedex.tv.leanback.model.report
import com.elbedex.tv.leanback.retrofit.RetrofitClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Paths carry no leading slash, so Retrofit appends them to the holder's base URL, which must end
 * in a slash: contents/main_categories/ lands under the api/ segment, while a leading slash would
 * resolve from the host root instead.
 */
interface MovieCategoryApi{

    /* for movie category */
    @FormUrlEncoded
    @POST("contents/main_categories/")
    fun movieCategory(
        @Field("session_id") session : String,
        @Field("cat_type") category: String,
        @Field("show_titles") showtitles: Int): Call<MovieType>

    /* for movieSub category */
    @FormUrlEncoded
    @POST("contents/sub_categories/")
    fun movieHomeSubcategory(
        @Field("session_id") session : String,
        @Field("cat_type") cat_type: String,
        @Field("sub_cat") sub_cat: String,
        @Field("sort_name")sort_name : String,
        @Field("page_size")page_size : String,
        @Field("page_index")page_index : Int?): Call<HomeSubCatType>

    /**
     * Posts to the same sub_categories path as movieHomeSubcategory but parses the reply as
     * SubCatType and accepts nulls; a null page_index or sort_name is simply dropped from the form
     * body.
     */
    @FormUrlEncoded
    @POST("contents/sub_categories/")
    fun movieSubcategory(
        @Field("session_id") session : String?,
        @Field("cat_type") cat_type: String?,
        @Field("sub_cat") sub_cat: String?,
        @Field("sort_name")sort_name : String?,
        @Field("page_size")page_size : String?,
        @Field("page_index")page_index : Int?): Call<SubCatType>
    /* for banner details*/
    @FormUrlEncoded
    @POST("banners/")
    fun bannerDetails(@Field("session_id") session : String,
                      @Field("shape") shape: String,
                      @Field("amount") amount: Int?,
                      @Field("force_show") force_show: Int ): Call<banner>

    /* for movie details*/
    @FormUrlEncoded
    @POST("contents/title_details_legacy/")
    fun movieDetails(@Field("session_id") session : String,
                     @Field("title_id") titleId: String): Call<MovieDetail>

    /* for studio */
    @FormUrlEncoded
    @POST("contents/content_counts_legacy/")
    fun studioCategory(@Field("session_id") session : String): Call<StudioType>

    /* for searching movies */
    @FormUrlEncoded
    @POST("contents/search_legacy/")
    fun item_Search(@Field("session_id") session : String?,
                    @Field("keyword")query : String?): Call<Search>

    /* for searching ext movies */
    @FormUrlEncoded
    @POST("contents/search_external_legacy/")
    fun item_SearchExt(@Field("session_id") session : String,
                    @Field("keyword")query : String): Call<Search>

    /* for report */
    @FormUrlEncoded
    @POST("play/error_report/index.php")
    fun sent_report(@Field("session_id") session : String,
                    @Field("content_hash") contentHash: String,
                    @Field("error") error: String,
                    @Field("last_position") last_position: Int?):Call<report>

    /* for reset history */
    @FormUrlEncoded
    @POST("user/remove_history/")
    fun resetVod(@Field("session_id") session : String?,
                 @Field("title_id")title_id : String?): Call<report>


    /* for request import */
    @FormUrlEncoded
    @POST("contents/import_external/")
    fun request_title(@Field("session_id") session : String,
                    @Field("title_id")title_id : String): Call<report>

    object MovieCategory{
        // Holds the same base URL string as the other holders, each kept separately, so a host
        // change has to be made in every one.
        val BASE_URL = "https://api.service.example/api/"
        // Each read creates a new proxy, and the !! turns a null client into a
        // NullPointerException on that read.
        val movieType_api : MovieCategoryApi get() =  RetrofitClient.getClient(BASE_URL)!!.create(MovieCategoryApi::class.java)
    }
}
