/*
 * Reports playback progress to the player API's exo_listener endpoint and relays the outcome to a
 * CallbackListener. The request is enqueued asynchronously, so isCallback returns before any
 * result arrives. A successful HTTP response calls proceed with the same positionSec that was
 * sent, a network or conversion failure calls errors with the throwable's message, and a
 * non-successful response calls neither.
 */
package com.elbedex.tv.leanback.ui.player.vod

import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.model.PlayListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IsCallbackListener {

    fun isCallback(
        content_type: String?,
        sessionId: String?,
        contentHash: String?,
        title_id: String?,
        startTime: Int,
        positionSec: Int,
        contentDuration: Long,
        callbackListener: CallbackListener
    ) {
        PlayerApi.PlayerCallApi.player_api.exo_listener(
            content_type, sessionId, contentHash,
            title_id, startTime, positionSec, contentDuration
        )
            .enqueue(object : Callback<PlayListener?> {
                override fun onResponse(
                    call: Call<PlayListener?>,
                    response: Response<PlayListener?>
                ) {
                    if (response.isSuccessful) {
                        callbackListener.proceed(positionSec)
                    }
                }

                override fun onFailure(call: Call<PlayListener?>, t: Throwable) {
                    callbackListener.errors(t.message)
                }
            })

    }

    /**
     * Receives the outcome; at most one of its methods runs per isCallback call.
     */
    interface CallbackListener {
        fun proceed(positionSec: Int)
        fun errors(message: String?)

    }
}
