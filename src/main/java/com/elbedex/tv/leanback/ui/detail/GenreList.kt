/*
 * Lists a title's categories as focusable text rows and opens SubcatActivity for the chosen one.
 * Each row shows cat_name_en and changes its text color as D-pad focus enters or leaves. A click
 * passes the category type, id and name as the CAT_TYPE, CAT_ID and CAT_NAME extras, and a null
 * list shows no rows.
 */
package com.elbedex.tv.leanback.ui.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.CategoryDetail
import com.elbedex.tv.leanback.ui.more.SubcatActivity

internal class GenreList(val item: List<CategoryDetail>? = null, val context: Context) :
    RecyclerView.Adapter<GenreList.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_text, parent, false)

        return ItemViewHolder(itemView)

    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never asked to index into it.
        return item?.size ?: 0
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        val name = item?.get(position)?.cat_name_en
        holder.txtGenre.text = name

        // The focus listener is set again on every bind and replaces the one left from the
        // holder's previous position.
        holder.txtGenre.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                holder.txtGenre.setTextColor(context.resources.getColor(R.color.color_focus))
            } else {
                holder.txtGenre.setTextColor(Color.parseColor("#999896"))
            }
        }

        // Type and id are read from the list when the click happens; name is the same value shown
        // on the row.
        holder.txtGenre.setOnClickListener {
            val intent = Intent(context, SubcatActivity::class.java)
            val catType = item?.get(position)?.cat_type
            intent.putExtra("CAT_TYPE", catType)
            val catId = item?.get(position)?.cat_id
            intent.putExtra("CAT_ID", catId)
            intent.putExtra("CAT_NAME", name)
            context.startActivity(intent)
        }


    }

    internal class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtGenre: TextView = view.findViewById(R.id.txt_name)
    }


}
