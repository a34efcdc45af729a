/*
 * Handles the result of a Retrofit request for a PlayListener: a reply only logs the playback
 * position passed in at construction, and a failure logs the throwable's message.
 */
package com.elbedex.tv.leanback.ui.player.tv

import android.util.Log
import com.elbedex.tv.leanback.model.PlayListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TVP2PPlayerActivityCallListener(private val positionSec: Int) :
    Callback<PlayListener> {
    override fun onResponse(
        call: Call<PlayListener>,
        response: Response<PlayListener>
    ) {
        val item: PlayListener? = response.body()
        item?.status
        Log.d("callListener", "Time $positionSec")
    }

    override fun onFailure(call: Call<PlayListener>, t: Throwable) {
        Log.e("++ErrorConnectApi++", "Error${t.message}")
    }
}
