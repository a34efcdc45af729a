/*
 * RecyclerView adapter that inflates one tv_rerunlist row per Datare item and makes the whole row
 * clickable. A tap passes that row's item to the optional listener. The list, chid and positions
 * come in through the constructor and are never replaced.
 */
package com.elbedex.tv.leanback.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.Datare

class Tv_rerunAdapter(val Tv_type : List<Datare>? = null,
                      val chid:String?,val positions:Int?,
                      private val listener: ((Datare) -> Unit)? = null) : RecyclerView.Adapter<Tv_rerunAdapter.Tv_typeViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Tv_typeViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.tv_rerunlist, parent, false)
        return Tv_typeViewHolder(view)
    }

    class Tv_typeViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is only reached when Tv_type is
        // non-null.
        return Tv_type?.size ?: 0

    }

    override fun onBindViewHolder(holder: Tv_typeViewHolder, position: Int) {
        var datare = Tv_type?.get(position)
        var start_time = datare?.start_time ?: 0
        var duration = datare?.duration ?: 0
        var title_name_eng = datare?.title_name_eng ?: 0
        var start_time_human = datare?.start_time_human ?: ""
        // The click listener is set again on every bind. A recycled row therefore reports the item
        // it currently shows, not the item from an earlier bind.
        holder.view.setOnClickListener {


            if (listener != null) {
                listener!!.invoke(datare!!)

            }

        }

    }
}
