/*
 * Shows a season picker whose buttons carry a group title in Thai or English, depending on
 * Pagetest.myLanguageLocale. The English title serves as the season key. It is compared with
 * selectSeason to show the check image, and it is passed with the position on click. Each bind
 * copies the constructor listener into a shared companion field, and clicks go through that field.
 */
package com.elbedex.tv.leanback.ui.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ContentGroup
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.page.Pagetest

internal class MySeason(
    val item: List<ContentGroup>? = null,
    val selectSeason :String?,
    val context: Context,
    val btnlistener :BtnClickListener
):RecyclerView.Adapter<MySeason.ItemViewHolder>() {

    internal class ItemViewHolder (view: View):RecyclerView.ViewHolder(view) {
        val txtSeason: TextView = view.findViewById(R.id.txt_name)
        val btnSeason: LinearLayout =view.findViewById(R.id.view_bgLang)
        val img: ImageView = view.findViewById(R.id.select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view : View = LayoutInflater.from(parent.context).inflate(R.layout.layout_sublang,parent,false)
        return  ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (item != null) item.size else 0
    }

    interface BtnClickListener {
        fun onBtnClick(seasonClick: String?,position: Int)
    }

    companion object {

        var mClickListener: BtnClickListener? =null
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        mClickListener=btnlistener
        // Only the locale value "th" picks the Thai title; any other value, including null, falls
        // back to English.
        val label = if (Pagetest.myLanguageLocale == "th") {
            item?.get(position)?.group_title_th
        } else {
            item?.get(position)?.group_title_en
        }
        // The key always uses the English title, so selectSeason "Season 2" marks the row whose
        // group_title_en is "Season 2" in either language.
        val season = item?.get(position)?.group_title_en

        holder.txtSeason.text = label
        // Mark the currently selected season
        if (season == selectSeason){
            beVisible(holder.img)
        }else{
            // Invisible rather than gone keeps the image's space in the layout.
            beInvisible(holder.img)
        }
        holder.btnSeason.setOnFocusChangeListener { view, b ->
            if (b){
                holder.btnSeason.setBackgroundDrawable(context.resources.getDrawable(R.drawable.custom_button_focus))
            }else{
                holder.btnSeason.setBackgroundDrawable(context.resources.getDrawable(R.drawable.custom_button))
            }
        }
        holder.btnSeason.setOnClickListener{
            // The field holds the listener of whichever MySeason instance bound last, not
            // necessarily this adapter's btnlistener.
            if (mClickListener != null) {
                val season = item?.get(position)?.group_title_en
                mClickListener?.onBtnClick(season,position)
            }
        }



    }

}
