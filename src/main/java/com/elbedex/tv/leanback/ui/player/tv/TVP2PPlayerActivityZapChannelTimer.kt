/*
 * Runs a one-second countdown that ticks every 100 ms, showing the activity's buffered percentage
 * in the buffering text view on each tick, then starts countDownpercent on finish if it is not
 * null.
 */
package com.elbedex.tv.leanback.ui.player.tv

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView
import com.elbedex.tv.leanback.R

class TVP2PPlayerActivityZapChannelTimer(private val activity: TVP2PPlayerActivity) :
    CountDownTimer(1000, 100) {

    override fun onFinish() {
        activity.countDownpercent?.start()
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        val bufferedPercentage = activity.getBufferedPercentage()
        activity.findViewById<TextView>(R.id.buffering).text = "buffering : $bufferedPercentage"
        Log.d("timerr", millisUntilFinished.toString())
    }
}
