/*
 * Declares one callback taking nullable res, option and sub strings.
 */
package com.elbedex.tv.leanback.ilnterface

interface OnSettingPlayerListener {
    fun onItemClickListener(res: String?,option: String?,sub: String?)
}
