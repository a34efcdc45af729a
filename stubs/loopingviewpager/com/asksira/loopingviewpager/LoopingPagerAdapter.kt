// Stand-in for com.asksira:loopingviewpager's LoopingPagerAdapter, which no registry serves.
// Written from the app's callers (adapter/CatListAdapter, adapter/CatRerunListAdapter): a
// PagerAdapter over itemList whose pages come from inflateView and bindView; when isInfinite,
// one extra page at each end wraps around to the other end.
package com.asksira.loopingviewpager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class LoopingPagerAdapter<T>(protected var itemList: List<T>?, protected var isInfinite: Boolean) :
    PagerAdapter() {

    abstract fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View

    abstract fun bindView(convertView: View, listPosition: Int, viewType: Int)

    open fun getItemViewType(listPosition: Int): Int = 0

    private val listCount get() = itemList?.size ?: 0

    private fun listPosition(position: Int): Int =
        if (!isInfinite || listCount == 0) position else (position - 1 + listCount) % listCount

    override fun getCount(): Int = if (isInfinite && listCount > 0) listCount + 2 else listCount

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val listPosition = listPosition(position)
        val viewType = getItemViewType(listPosition)
        val view = inflateView(viewType, container, listPosition)
        bindView(view, listPosition, viewType)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
