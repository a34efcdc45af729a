/*
 * Binds episode records to rows of a RecyclerView. Each row shows the number, name, description
 * and thumbnail, and a progress bar once some of the episode has been watched. Focus swaps each
 * row between two background drawables. A click sends a guest user to login, or otherwise starts
 * the player with the episode's content hash. A null list counts as empty.
 */
package com.elbedex.tv.leanback.ui.detail

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ContentItem
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.squareup.picasso.Picasso

internal class MyEpisodes(
    val item: List<ContentItem>? = null,
    val context: Context,
    val onkeylistiner: setfocus
):RecyclerView.Adapter<MyEpisodes.ItemViewHolder>(){
        companion object{
        /**
         * Shared by all instances; each bind overwrites it with the binding adapter's listener.
         */
        var msetfocus :setfocus? =null
    }

    interface setfocus{
        fun onkeylistiner()
    }


    internal class ItemViewHolder (view: View):RecyclerView.ViewHolder(view) {
        val txtEp: TextView = view.findViewById(R.id.txt_ep)
        val txt_numEp: TextView = view.findViewById(R.id.txt_numEp)
        val txtdes: TextView = view.findViewById(R.id.txt_desEp)
        val img_ep: ImageView = view.findViewById(R.id.img_ep)
        val background: ConstraintLayout =view.findViewById(R.id.view_ep)
        val barProgress : SeekBar = view.findViewById(R.id.barProgressEp)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view : View = LayoutInflater.from(parent.context).inflate(R.layout.layout_episodes,parent,false)
        return  ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (item != null) item.size else 0
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        msetfocus =onkeylistiner
        // Builds the number label with a trailing dot, so episode 3 shows as "3.".
        holder.txt_numEp.text = "${item?.get(position)?.content_episode}."
        holder.txtEp.text =item?.get(position)?.content_name
        val ep = item?.get(position)?.content_thumb
        // Picasso loads the thumbnail asynchronously into the recycled image view and shows
        // placeholder_bg if loading fails.
        Picasso.with(context).load(ep).error(R.drawable.placeholder_bg).into(holder.img_ep)
        holder.txtdes.text = item?.get(position)?.content_desc

        // Set again on every bind because holders are recycled, so each closure captures this
        // row's position.
        holder.background.setOnFocusChangeListener { view, b ->
            if (b){
                holder.background.setBackgroundDrawable(context.resources.getDrawable(R.drawable.episode_bg_focus))
            }else{
                holder.background.setBackgroundDrawable(context.resources.getDrawable(R.drawable.episode_bg))
            }
        }

        // Episodes not started yet show no progress bar
        val notStarted= item?.get(position)?.let {
            // A value of 0 hides the bar; any other value shows it.
            if(it.percentage_watched==0)
                true
            else
                false
        }?:false

        if(!notStarted) {
            // With max at 100, percentage_watched maps straight to the fill, so 40 fills the bar
            // to 40 of 100.
            holder.barProgress.max=100
            holder.barProgress.progress = item?.get(position)!!.percentage_watched
            beVisible(holder.barProgress)

        }else{
            beGone(holder.barProgress)
        }

        holder.background.setOnClickListener {
            // Guests get a toast and the login screen instead of playback; NEW_TASK lets
            // startActivity work from a context that is not an Activity.
            if(MenuActivity.usermode=="guest"){
                context.toast("Please log in to watch!")
                val intent = Intent(context,LoginActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or  Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

                context.startActivity(intent);
            }else{
                    Log.d("PlayEp",item!![position].content_hash)

                    // The player receives the content hash as URI_LINK_KEY, along with fixed
                    // series and Episodes markers under TITLE_TYPE_KEY and CLICK_FROM.
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("TITLE_TYPE_KEY", "series")
                    intent.putExtra("CLICK_FROM", "Episodes")
                    intent.putExtra("URI_LINK_KEY", item[position].content_hash)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
            }
        }

    }

}
