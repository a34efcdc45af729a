/*
 * Declares two no-argument callbacks, closePinView and setlang, neither returning a result.
 */
package com.elbedex.tv.leanback.ilnterface

interface TogglePinView {
    fun closePinView()
    fun setlang()
}
