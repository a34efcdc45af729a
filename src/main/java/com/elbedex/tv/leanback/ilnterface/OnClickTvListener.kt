/*
 * Declares one callback taking four nullable strings: channel id, name, user mode and category
 * position.
 */
package com.elbedex.tv.leanback.ilnterface

interface OnClickTvListener {
    fun onItemClickListener(channel_id: String?,channel_name: String? ,user_mode: String?,cat_position: String?)
}
