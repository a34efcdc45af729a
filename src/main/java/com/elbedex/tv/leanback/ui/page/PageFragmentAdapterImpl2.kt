/*
 * Lets BrowseSupportFragment host Mylist_Fragment as one of its main pages.
 */
package com.elbedex.tv.leanback.ui.page

import androidx.leanback.app.BrowseSupportFragment

import com.elbedex.tv.leanback.ui.mylist.Mylist_Fragment

class PageFragmentAdapterImpl2(frag: Mylist_Fragment): BrowseSupportFragment.MainFragmentAdapter<Mylist_Fragment>(frag)
