/*
 * Supplies the pages of a looping pager in which each page shows one plain string from the list,
 * as it is. When a page's text gains focus, the optional listener gets that string together with
 * its list position, so a caller can tell equal strings apart. The class is abstract and must be
 * subclassed to be used.
 */
package com.elbedex.tv.leanback.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.elbedex.tv.leanback.R

abstract class CatRerunListAdapter(
    itemList: List<String>, isInfinite: Boolean,
    private val listener: ((String, Int) -> Unit)? = null
) :
    LoopingPagerAdapter<String>(itemList, isInfinite) {

    override fun inflateView(
        viewType: Int,
        container: ViewGroup,
        listPosition: Int
    ): View {
        return LayoutInflater.from(container.context).inflate(
            R.layout.tv_liscat,
            container,
            false
        )
    }

    override fun bindView(convertView: View, listPosition: Int, viewType: Int) {
        val textview_cat = convertView.findViewById<TextView>(R.id.text_cat)
        val item = itemList?.get(listPosition)
        textview_cat.text = item
        // The listener is replaced on each bind, so listPosition is the index this page was last
        // bound to, not an earlier one.
        textview_cat.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus) {
                if (item != null) {
                    listener?.invoke(item, listPosition)
                }
            }
        }
    }

}
