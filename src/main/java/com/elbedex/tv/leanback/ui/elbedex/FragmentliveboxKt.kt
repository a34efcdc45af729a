/*
 * Null until a Fragmentlivebox's onCreate stores its context for the card presenters.
 */
package com.elbedex.tv.leanback.ui.elbedex

import android.content.Context

internal var fragmentliveboxContext: Context? = null
