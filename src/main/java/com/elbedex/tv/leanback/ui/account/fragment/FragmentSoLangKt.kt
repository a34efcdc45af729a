package com.elbedex.tv.leanback.ui.account.fragment

internal const val ARG_PARAM1 = "session"
