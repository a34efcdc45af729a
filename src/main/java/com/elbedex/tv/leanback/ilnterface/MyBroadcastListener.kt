/*
 * Receives the status string MyBroadcastReceiver reads from each broadcast, or an empty string
 * when absent.
 */
package com.elbedex.tv.leanback.ilnterface

interface MyBroadcastListener {
    fun updateMoviesList(status: String)

}
