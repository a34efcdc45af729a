/*
 * Adapter that lists categories as rows whose TextView shows cat_name_en. Tapping that TextView,
 * not the row around it, passes the row's ResultCat to the optional listener.
 */
package com.elbedex.tv.leanback.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ResultCat

/**
 * A null itemList (categories not loaded yet) shows no rows; the bind uses !! on it.
 */
class catTvAdapter(var context: Context?,
                   var itemList : List<ResultCat>?,
                   private val listener: ((ResultCat) -> Unit)? = null) : RecyclerView.Adapter<catTvAdapter.PackageViewHolder>() {

    class PackageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The view is looked up once per holder, and every later bind reuses it.
         */
        val text_cat: TextView = view.findViewById(R.id.text_cat)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.tv_liscat, parent, false)
        return PackageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList?.size ?: 0
    }

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        // This relies on getItemCount returning 0 while itemList is null, so no bind runs until a
        // list has been set.
        var data = itemList!!.get(position)
        holder.text_cat.setText(data.cat_name_en)
        // The listener is replaced on each bind, so a recycled row reports the category it
        // currently shows.
        holder.text_cat.setOnClickListener {

            listener?.invoke(data)

        }
    }
}
