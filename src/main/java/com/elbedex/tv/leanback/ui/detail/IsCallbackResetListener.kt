/*
 * Asks the category API to reset a VOD entry for a session and id, then reports to the caller's
 * CallbackListener. A transport failure calls errors with the throwable's message. A successful
 * HTTP response calls proceed with the body's message field, and a non-2xx response triggers no
 * callback.
 */
package com.elbedex.tv.leanback.ui.detail

import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.model.report

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IsCallbackResetListener  {

    interface CallbackListener {
        fun errors(message: String?)
        fun proceed(status: String?)
    }

    fun isCallback(sessionId: String?, id: String?, callbackListener: CallbackListener) {
        MovieCategoryApi.MovieCategory.movieType_api.resetVod(sessionId, id)
            .enqueue(object : Callback<report> {
                override fun onFailure(call: Call<report>, t: Throwable) {
                    callbackListener.errors(t.message)
                }

                override fun onResponse(
                    call: Call<report>,
                    response: Response<report>
                ) {

                    if (response.isSuccessful){
                        val message = response.body()?.message
                        // Null when the body or its message field is missing.
                        callbackListener.proceed(message)
                    }

                }
            }
            )

    }

}
