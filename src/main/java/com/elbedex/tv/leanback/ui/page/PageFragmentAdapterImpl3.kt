/*
 * Lets BrowseSupportFragment host FragmentAccount as one of its main pages.
 */
package com.elbedex.tv.leanback.ui.page

import androidx.leanback.app.BrowseSupportFragment

import com.elbedex.tv.leanback.ui.account.FragmentAccount

class PageFragmentAdapterImpl3(frag: FragmentAccount): BrowseSupportFragment.MainFragmentAdapter<FragmentAccount>(frag)
