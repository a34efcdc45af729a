@file:JvmName("InterestFragmentKt")

package com.elbedex.tv.leanback.ui.interest

import android.content.Context

/**
 * File-level context shared by the interest screens. It is set in InterestFragment.onCreate and
 * read later by callbacks and presenters.
 */
var mcontext: Context? = null
