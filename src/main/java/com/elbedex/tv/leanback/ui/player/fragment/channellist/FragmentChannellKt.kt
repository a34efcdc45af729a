package com.elbedex.tv.leanback.ui.player.fragment.channellist

import android.content.Context

/**
 * Holds the context set in FragmentChannell.onCreate, and is null until then.
 */
var mcontext: Context? = null
