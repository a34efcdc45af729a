/*
 * Supplies the pages of a looping pager of categories. Each page is a tv_liscat layout whose text
 * shows one category name in Thai or English. The language is read on every bind from the
 * "My_Lang" value in the "Setting_Lang" preferences. When a page's text gains focus, that category
 * is passed to the optional listener, so callers react to focus moving rather than to clicks. The
 * class is abstract and must be subclassed to be used.
 */
package com.elbedex.tv.leanback.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ResultCatTv
import java.util.Locale

abstract class CatListAdapter(
    itemList: List<ResultCatTv>, isInfinite: Boolean,
    private val listener: ((ResultCatTv) -> Unit)? = null
) :
    LoopingPagerAdapter<ResultCatTv>(itemList, isInfinite) {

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
        val cat_name_th = item?.cat_name_th
        val cat_name_en = item?.cat_name_en
        val languageToLoad =
            textview_cat.context.getSharedPreferences(
                "Setting_Lang", Context.MODE_PRIVATE
            ).getString("My_Lang", null)
        // Fall back to the device language when no language was chosen
        val lang = if (languageToLoad.isNullOrEmpty()) Locale.getDefault().language else languageToLoad
        // Any language string containing "th", such as "th", picks the Thai name; "en" or any
        // other string picks the English name.
        if (lang.contains("th")) {
            textview_cat.text = cat_name_th
        } else {
            textview_cat.text = cat_name_en
        }
        // The listener is set again on every bind, so a reused page always reports the item it was
        // last bound to.
        textview_cat.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus) {
                if (item != null) {
                    listener?.invoke(item)
                }
            }
        }
    }

}
