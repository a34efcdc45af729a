/*
 * Declares one callback with non-null channel id, rerun names and times, plus nullable integer
 * start and duration.
 */
package com.elbedex.tv.leanback.ilnterface

interface OnRerunListener {
    fun onItemClickListener(channel_id: String,rerun_names: String,start_time: Int?,duration: Int?,rerun_times: String)
}
