/*
 * Declares one callback, closePinView, which here takes a non-null name string.
 */
package com.elbedex.tv.leanback.ilnterface

interface settingSelect {
    fun closePinView(name: String)
}
