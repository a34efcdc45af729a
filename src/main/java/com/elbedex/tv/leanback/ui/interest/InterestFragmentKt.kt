@file:JvmName("InterestFragmentKt")

package com.elbedex.tv.leanback.ui.interest

import android.content.Context

/**
 * File-level context once shared by the interest screens. FragmentMainInterest now keeps its own,
 * so that no closed screen stays held here, and nothing sets this one.
 */
var mcontext: Context? = null
