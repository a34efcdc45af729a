/*
 * Declares a single no-argument callback that reports its outcome as a Boolean.
 */
package com.elbedex.tv.leanback.ilnterface

interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
