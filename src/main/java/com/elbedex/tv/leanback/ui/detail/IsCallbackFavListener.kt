/*
 * Sends a favorite request for a session and title id and reports the result to the caller's
 * CallbackListener. A network failure calls errors with the throwable's message. A successful HTTP
 * response calls proceed with the body's data string, and an unsuccessful one calls neither.
 */
package com.elbedex.tv.leanback.ui.detail

import com.elbedex.tv.leanback.api.FavoritApi
import com.elbedex.tv.leanback.model.favorite

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IsCallbackFavListener  {

    interface CallbackListener {
        fun errors(message: String?)
        fun proceed(status: String?)
    }

    fun isCallback(sessionId: String?, id: String?, callbackListener: CallbackListener) {
        FavoritApi.Faverite.fav_api.mov_fav(sessionId, id)
            .enqueue(object : Callback<favorite> {
                override fun onFailure(call: Call<favorite>, t: Throwable) {
                    callbackListener.errors(t.message)
                }

                override fun onResponse(
                    call: Call<favorite>,
                    response: Response<favorite>
                ) {

                    if (response.isSuccessful){
                        val message = response.body()?.data
                        // proceed gets null when the body or its data is missing.
                        callbackListener.proceed(message)
                    }

                }
            }
            )

    }

}
