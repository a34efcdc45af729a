package com.elbedex.tv.leanback.ilnterface

/**
 * This constant is private to the file, so other files in the package can declare their own TAG.
 */
private const val TAG = "MyBroadcastReceiver"
