/*
 * Shows search results as a list of poster cards, each with a title, a favorite heart and two
 * optional badge images. The list is empty of data until setListSearch runs, because item is
 * lateinit and getItemCount reads it, so setListSearch must be called before the RecyclerView lays
 * this adapter out. onBindViewHolder fills a card from the ResultSearch at its position and loads
 * the images through Glide. It also wires a tap that opens DetailViewActivity. A long press
 * toggles the favorite through FavoritApi with MenuActivity.sessionId, then repaints the heart
 * from the server's reply.
 */
package com.elbedex.tv.leanback.ui.search

import android.animation.ObjectAnimator
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.ViewPropertyTransition
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.FavoritApi
import com.elbedex.tv.leanback.model.ResultSearch
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.favorite
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchAdapter : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    /**
     * Backing rows; reading it before the first setListSearch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: List<ResultSearch>

    /**
     * Stores the given list as it is and redraws every row, so callers always pass the complete
     * result set, not a delta.
     */
    fun setListSearch(listSearch: List<ResultSearch>) {
        item = listSearch
        notifyDataSetChanged()
    }
    /**
     * Looks up each child view once per inflated card, so rebinding a recycled card does not
     * search the view tree again.
     */
    class SearchViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imageMovie: ImageView = view.findViewById(R.id.imvMovies)
        val textView: TextView = view.findViewById(R.id.textViewTitle)
        var layout : RelativeLayout = view.findViewById(R.id.view_Movies)
        var favch : ImageView = view.findViewById(R.id.favch)
        var load : FrameLayout = view.findViewById(R.id.load)
        var imageExclusive = itemView.findViewById<ImageView>(R.id.imageExclusive)
        var imageRecommended = itemView.findViewById<ImageView>(R.id.imageRecommended)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        // Inflate your layout here
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_mat_movies, parent, false)
        return SearchViewHolder(view)
    }

    /**
     * Depends on item being set; see setListSearch.
     */
    override fun getItemCount(): Int = item.size

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        // Bind data to the views in your item layout
        val itemMovie: ResultSearch  = item[position]
        var typeTitle = itemMovie.title_type
        var lastPosition = itemMovie.last_position
        var title_id = itemMovie.title_id

        // Any non-zero is_favorite selects the ic_favorite2 drawable; only 0 selects ic_favorite.
        if (itemMovie.is_favorite != 0) {
            holder.favch.setImageResource(R.drawable.ic_favorite2_black_24dp)
        } else {
            holder.favch.setImageResource(R.drawable.ic_favorite_black_24dp)
        }

        // Glide calls this on the poster view once the image is ready: alpha is reset to 0 and
        // then animated to 1 over 1000 ms.
        val animation = ViewPropertyTransition.Animator { view ->
            view.alpha = 0f
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
                duration = 1000
                start()
            }
        }

        holder.textView.text = itemMovie.title_name_en
        // The poster drawable shows until the remote image arrives and fades in.
        Glide.with(holder.itemView.context)
            .load(itemMovie.poster)
            .transition(GenericTransitionOptions.with(animation))
            .placeholder(R.drawable.poster)
            .into(holder.imageMovie)
        // An empty tag string hides the badge; any other value is handed to Glide as the image
        // source.
        if(itemMovie.exclusive_tag != ""){
            beVisible(holder.imageExclusive)
            Glide.with(holder.itemView.context)
                .load(itemMovie.exclusive_tag)
                .into(holder.imageExclusive)
        }else{
            beGone(holder.imageExclusive)
        }
        if(itemMovie.recommended_tag != ""){
            beVisible(holder.imageRecommended)
            Glide.with(holder.itemView.context)
                .load(itemMovie.recommended_tag)
                .into(holder.imageRecommended)
        }else{
            beGone(holder.imageRecommended)
        }

        // A tap starts the detail screen only when the title id is non-null, passing it under
        // TITLE_ID_KEY, the same key SearchFragment uses.
        holder.view.setOnClickListener { view ->
            val title_id = item[position].title_id
            title_id?.let {
                val intent = Intent(view.context, DetailViewActivity::class.java).apply {
                    putExtra("TITLE_ID_KEY", title_id)
                }
                println(title_id)
                view.context.startActivity(intent)
            }
        }
        // The reply decides the new icon. On an HTTP success with status "success", data "added"
        // sets ic_favorite2 and any other data sets ic_favorite, each with a toast. A non-success
        // reply leaves the icon unchanged, and a network failure is only logged. Returning true
        // consumes the press, so no click follows it.
        holder.layout.setOnLongClickListener{
            beVisible(holder.load)
            val session_id= MenuActivity.sessionId
            // title_id is the value captured when this card was bound, sent as a string.
            FavoritApi.Faverite.fav_api.mov_fav(session_id,title_id.toString())
                .enqueue(object  : Callback<favorite> {
                    override fun onResponse(call: Call<favorite>, response: Response<favorite>) {
                        val status = response.body()?.status
                        val data = response.body()?.data
                        if(response.isSuccessful && status == "success"){
                            if(data == "added"){
                                holder.favch.setImageResource(R.drawable.ic_favorite2_black_24dp)
                                val context = holder.itemView.context
                                context.toast("Movie Added to favorite")

                            }else{
                                holder.favch.setImageResource(R.drawable.ic_favorite_black_24dp)
                                val context = holder.itemView.context
                                context.toast("Movie Remove to favorite")
                            }
                        }
                    }

                    override fun onFailure(call: Call<favorite>, t: Throwable) {
                        Log.d("onFailure", t.toString())
                    }
                })
            beGone(holder.load)
            true
        }
    }
}
