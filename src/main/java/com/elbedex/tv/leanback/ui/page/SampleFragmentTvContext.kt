/*
 * Holds the context SampleFragmentTV stores in onCreate and reads when building card presenters.
 */
@file:JvmName("SampleFragmentTvKt")

package com.elbedex.tv.leanback.ui.page

import android.content.Context

internal var tvContext: Context? = null
