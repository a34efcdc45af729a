/*
 * Declares one callback taking nullable channel id, resolution and channel name strings.
 */
package com.elbedex.tv.leanback.ilnterface

interface OnSettingTvListener {
    fun onItemClickListener(channel_id: String?,resolution: String?,channel_name: String?)
}
