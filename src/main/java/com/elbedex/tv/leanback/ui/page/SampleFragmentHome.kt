package com.elbedex.tv.leanback.ui.page

import android.content.Context

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
private lateinit var mcontext: Context
