package com.elbedex.tv.leanback.ui.elbedex

import android.content.Context

/**
 * Set in FragmentMainElbeDex.onCreate and read when its cards are built. It holds the most
 * recently created fragment's context and is null before the first onCreate.
 */
internal var allElbeDexContext: Context? = null
