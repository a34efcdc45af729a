/*
 * Lets BrowseSupportFragment host FragmentMainInterest as one of its main pages.
 */
package com.elbedex.tv.leanback.ui.page

import androidx.leanback.app.BrowseSupportFragment

import com.elbedex.tv.leanback.ui.interest.FragmentMainInterest

class PageFragmentAdapterImpl(frag: FragmentMainInterest) : BrowseSupportFragment.MainFragmentAdapter<FragmentMainInterest>(frag)
