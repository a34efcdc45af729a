package com.elbedex.tv.leanback.ui.page

import androidx.leanback.app.BrowseSupportFragment

import com.elbedex.tv.leanback.ui.elbedex.FragmentMainElbeDex

/**
 * Lets BrowseSupportFragment host FragmentMainElbeDex as one of its main pages.
 */
class PageFragmentAdapterImpl1(frag: FragmentMainElbeDex): BrowseSupportFragment.MainFragmentAdapter<FragmentMainElbeDex>(frag)
