/*
 * Process-wide Context slot that RelatedFragment fills in onCreate and reads when building cards.
 */
package com.elbedex.tv.leanback.ui.relate

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
var mcontext: Context? = null
