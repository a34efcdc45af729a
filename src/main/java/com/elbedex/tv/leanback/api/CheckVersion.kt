/*
 * Declares Retrofit form-POST endpoints for the app version check, the home slider, and listing
 * speed-test servers and uploading their results, each sending the session_id field. Calling a
 * method only builds a Call, and nothing goes out until the caller runs execute or enqueue on it.
 */
package com.elbedex.tv.leanback.api

import com.elbedex.tv.leanback.model.ChangeServerModel
import com.elbedex.tv.leanback.model.HomeType
import com.elbedex.tv.leanback.model.SpeedTestModel
import com.elbedex.tv.leanback.model.checkVersion
import com.elbedex.tv.leanback.retrofit.RetrofitClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * changeServerApi sends the speed-test results as one pre-built string, so how those results are
 * encoded is up to the caller.
 */
interface CheckVersion {


    /* for check version application */
    @FormUrlEncoded
    @POST("version/")
    fun Checkversions(@Field("session_id") session : String?): Call<checkVersion>

    /* for home slider */
    @FormUrlEncoded
    @POST("contents/main_slider/")
    fun home_slider(@Field("session_id") session : String,
                    @Field("cat_type")category: String): Call<HomeType>

    /* for change server */
    @FormUrlEncoded
    @POST("play/speedtest_results/index.php")
    fun changeServerApi(@Field("session_id") session : String,
                        @Field("results") results: String): Call<ChangeServerModel>

    /* for speed test servers */
    @FormUrlEncoded
    @POST("play/speedtest_servers/index.php")
    fun speedTestApi(@Field("session_id") session : String?): Call<SpeedTestModel>



    object UserApiUtils {

        val BASE_URL = "https://api.service.example/api/"
        // Every read runs getClient and create again, so keep one reference to reuse one proxy;
        // the !! throws NullPointerException if getClient returns null.
        val check_api: CheckVersion
            get() = RetrofitClient.getClient(BASE_URL)!!.create(CheckVersion::class.java)
    }
}
