package com.elbedex.tv.leanback.ilnterface

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * This constant is private to the file, so other files in the package can declare their own TAG.
 */
private const val TAG = "MyBroadcastReceiver"

/** Hands the "status" extra of each broadcast it receives to the listener. */
class MyBroadcastReceiver(private val listener: MyBroadcastListener) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive: ${intent.action}")
        listener.updateMoviesList(intent.getStringExtra("status") ?: "")
    }
}
