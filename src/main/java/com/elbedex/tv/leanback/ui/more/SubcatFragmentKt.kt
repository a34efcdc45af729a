package com.elbedex.tv.leanback.ui.more

import android.content.Context

/**
 * Shared across the package; set in SubcatFragment.onCreate, and any read before that throws.
 */
internal lateinit var mcontext: Context
