/*
 * Binds a nullable list of Title items to rows inflated from layout_catchannel, showing each
 * item's English synopsis and name plus a poster loaded by Picasso. Row clicks go to an
 * OnPlayerListener kept in the companion object, so one listener is shared by all instances and
 * must be set through MyAdapter before clicks do anything. Focus swaps a row's background between
 * the focus colour and transparent.
 */
package com.elbedex.tv.leanback.ui.player.tv.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ilnterface.OnPlayerListener
import com.elbedex.tv.leanback.model.Title
import com.squareup.picasso.Picasso

class MyCatCh(val item: List<Title>? = null, val context: Context) :
    RecyclerView.Adapter<MyCatCh.ItemViewHolder?>() {
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ItemViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_catchannel, parent, false)

        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows rather than an error.
        return item?.size ?: 0
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val txt_live = item?.get(position)?.synopsis_en
        val img_live = item?.get(position)?.poster
        val year = item?.get(position)?.year?.toInt()
        val channel_name = item?.get(position)?.title_name_en
        // Captured at bind time, so a click reports the title id and name of the item bound then.
        val itemOverall = item?.get(position)

        // Placeholder that Picasso shows when the poster fails to load.
        val error =
            context?.resources?.getDrawable(R.drawable.placeholder_channel, null)

        holder.txt_cat_epg.text = txt_live
        holder.txt_ch_name.text = channel_name

        Picasso.with(context).load(img_live).error(error).into(holder.img)
        holder.view_cat.setOnClickListener {
            // Read when clicked, so it reflects the holder's current place in the adapter; it is
            // sent to the listener as a string.
            val positions = holder.adapterPosition
            // With no listener registered a click is ignored.
            if (itemOnClick != null) {
                itemOnClick!!.onItemListener(
                    itemOverall?.title_id, itemOverall?.title_name_en, positions.toString()

                )
            }
        }
        holder.view_cat.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {

                    holder.view_cat.setBackgroundColor(context.resources.getColor(R.color.color_focus))
                } else {

                    holder.view_cat.setBackgroundColor(context.resources.getColor(R.color.transparent))
                }
            }
    }

    interface BtnClickListener {
        fun onBtnClick(ch_id: String?, position: Int)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.img_cat)
        val txt_cat_epg: TextView = view.findViewById(R.id.txt_cat_epg)
        val txt_ch_name: TextView = view.findViewById(R.id.txt_ch_name)
        val view_cat: ConstraintLayout = view.findViewById(R.id.view_cat)

    }

    companion object {
        var mClickListener: BtnClickListener? = null
        var itemOnClick: OnPlayerListener? = null
        /**
         * Stores the listener, or null to clear it, in the companion field that every adapter's
         * click handler reads.
         */
        fun MyAdapter(listener: OnPlayerListener?) {
            itemOnClick = listener
        }
    }
}
