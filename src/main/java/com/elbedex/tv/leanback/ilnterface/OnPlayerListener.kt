/*
 * Declares one callback taking nullable id, name and action strings.
 */
package com.elbedex.tv.leanback.ilnterface

interface OnPlayerListener {
    fun onItemListener(id: String?,name: String? ,action: String?)
}
