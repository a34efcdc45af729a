/*
 * Adds a User-Agent header to each request, built from the http.agent property, a version label
 * and a code.
 */
package com.elbedex.tv.leanback.retrofit

import okhttp3.Interceptor
import okhttp3.Response

class SupportInterceptor : Interceptor {

    private val userAgent: String? = System.getProperty("http.agent")
    private val appversion: String = "PUBLIC BETA 0.1."
    private val appcode = 10
    override fun intercept(chain: Interceptor.Chain): Response {

        // The header reads "<agent>|PUBLIC BETA 0.1.10"; an unset http.agent shows up as the text
        // null.
        return chain.proceed(
            chain.request().newBuilder()
                .addHeader("User-Agent", "$userAgent|$appversion$appcode")
                .build()
        )
    }
}
