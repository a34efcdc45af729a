/*
 * Lets BrowseSupportFragment host SportFragment as one of its main pages.
 */
package com.elbedex.tv.leanback.ui.page

import androidx.leanback.app.BrowseSupportFragment

import com.elbedex.tv.leanback.ui.sport.SportFragment

class PageFragmentAdapterImpl5(frag: SportFragment): BrowseSupportFragment.MainFragmentAdapter<SportFragment>(frag)
