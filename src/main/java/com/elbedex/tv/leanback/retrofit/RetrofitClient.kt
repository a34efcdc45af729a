package com.elbedex.tv.leanback.retrofit

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    var retrofit: Retrofit? = null
    /**
     * The client is built only once. Later calls return the cached instance and ignore their
     * baseUrl. The system property "elbedex.api.url", when set, takes the place of baseUrl.
     */
    fun getClient(baseUrl: String): Retrofit? {
        if (retrofit == null) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // Interceptors run in the order they are added, so logging sees each request before
            // the User-Agent header is added.
            val client = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(SupportInterceptor())
                .build()
            retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(System.getProperty("elbedex.api.url") ?: baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit
    }
}
