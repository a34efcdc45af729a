/*
 * Lets BrowseSupportFragment host FragmentSetting as one of its main pages.
 */
package com.elbedex.tv.leanback.ui.page

import androidx.leanback.app.BrowseSupportFragment

import com.elbedex.tv.leanback.ui.setting.FragmentSetting

class PageFragmentAdapterImpl4(frag: FragmentSetting): BrowseSupportFragment.MainFragmentAdapter<FragmentSetting>(frag)
