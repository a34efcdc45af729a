/*
 * Lists strings as rows in a RecyclerView, where each row shows its text and a marker image whose
 * visibility depends on the row's value. The marker is gone for "Undefined", visible when the
 * value equals select, and invisible otherwise. Every bind stores the adapter's btnlistener in a
 * companion field that is shared by all instances. Tapping a row's text passes that row's string
 * to whichever listener that field currently holds.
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

internal class sub(
    val item: List<String>? = null,
    val select: String,
    val btnlistener: BtnClickListener

) : RecyclerView.Adapter<sub.ItemViewHolder>() {
    companion object {
        /**
         * Belongs to the class, not to one adapter, so it is overwritten on each bind; clicks
         * reach the listener of the adapter that bound a row most recently.
         */
        var mClickListener: BtnClickListener? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_sublang, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never called for it.
        return item?.size ?: 0

    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        mClickListener = btnlistener
        val check = item?.get(position)
        // For select "English", a row "English" shows the marker, "French" hides it as invisible,
        // and "Undefined" is always gone, even if select is also "Undefined".
        if (check == "Undefined") {
            holder.img.beGone()
        } else if (check == select) {
            holder.img.beVisible()


        } else {
            holder.img.beInvisible()
        }

        holder.txtPerson.text = check
        // The lambda captures this row's value at bind time, so a recycled holder's old listener
        // is replaced on its next bind.
        holder.txtPerson.setOnClickListener {
            if (mClickListener != null) {
                mClickListener?.onBtnClick(check)
            }
        }

    }

    // Stores and recycles views as they are scrolled off screen
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtPerson: TextView
        val img: ImageView

        init {

            txtPerson = view.findViewById(R.id.txt_name)
            img = view.findViewById(R.id.select)


        }

    }

    interface BtnClickListener {
        fun onBtnClick(sub: String?)
    }


}
