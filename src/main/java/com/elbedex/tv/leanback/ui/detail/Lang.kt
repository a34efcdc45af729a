/*
 * Lists language names as rows with a selection marker and reports taps through BtnClickListener.
 * Each bind copies the listener given at construction into the companion field mClickListener. The
 * click handler reads that shared field when a tap happens, so the listener from the most recently
 * bound Lang adapter receives taps from rows of any instance.
 */
package com.elbedex.tv.leanback.ui.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible

internal class Lang(val item: List<String>? = null,val select: String, val btnlistener: BtnClickListener) :
    RecyclerView.Adapter<Lang.ItemViewHolder>() {

    companion object{
        /**
         * Shared by all Lang instances and overwritten on every bind; null until the first bind.
         */
        var mClickListener: BtnClickListener? = null
    }

    interface BtnClickListener {
        fun onBtnClick(lang:String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_sublang, parent, false)



        return ItemViewHolder(itemView)

    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        mClickListener = btnlistener
        // item is non-null whenever a row is bound, because getItemCount returns 0 for a null
        // list.
        val name = item?.get(position)
        // "Undefined" hides the marker and a name equal to select shows it; other names keep its
        // space but do not show it.
        if (name=="Undefined"){
            beGone(holder.img)
        }else{
            if (name==select){
                beVisible(holder.img)
            }else{
                beInvisible(holder.img)
            }
        }


        // Text is set even for "Undefined", so that row still shows the word, just without a
        // marker.
        holder.txtPerson.text = name

        holder.txtPerson.setOnClickListener {

            mClickListener?.let {
                mClickListener?.onBtnClick(name)
            }

        }

    }

    internal class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtPerson: TextView = view.findViewById(R.id.txt_name)
        val img: ImageView = view.findViewById(R.id.select)

    }


}
