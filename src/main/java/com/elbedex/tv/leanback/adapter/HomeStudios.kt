/*
 * Presents studio cards in a Leanback row; each card is a BaseCardView that wraps the
 * item_show_more_studio layout. onCreateView builds the card and fades its studio area to 60%
 * opacity when unfocused and back to full opacity when focused. onBindViewHolderStudios then fills
 * that card from one DataStudios entry with the studio image and up to three count tags. It also
 * wires a click that opens SubcatActivity for that studio.
 */
package com.elbedex.tv.leanback.adapter

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseCardView
import com.bumptech.glide.request.transition.ViewPropertyTransition
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.ContentItem
import com.elbedex.tv.leanback.model.DataBanner
import com.elbedex.tv.leanback.model.DataHome
import com.elbedex.tv.leanback.model.DataLiveTv
import com.elbedex.tv.leanback.model.DataStudios
import com.elbedex.tv.leanback.model.Movie
import com.elbedex.tv.leanback.model.ResultSearch
import com.elbedex.tv.leanback.model.Setting
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.more.SubcatActivity
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter
import com.squareup.picasso.Picasso

class HomeStudios(mContext: Context):AbstractCardPresenter<BaseCardView>(mContext){
    override fun onCreateView(): BaseCardView {
        // The card must be focusable so the D-pad can land on it and fire the focus listener
        // below.
        val cardView = BaseCardView(context,null)
        cardView.isFocusable = true
        val standardView =
            LayoutInflater.from(context).inflate(R.layout.item_show_more_studio,null)
        cardView.addView(standardView)
        // The studio area is looked up inside the card on each focus change, so the listener fits
        // whatever studio the card is currently bound to.
        cardView.setOnFocusChangeListener { view, hasFocus ->
            val view_studios = view.findViewById<ConstraintLayout>(R.id.view_Studio)
            if (hasFocus) {
                view_studios.alpha = 1F
            } else {
                view_studios.alpha = 0.6F
            }
        }
        return cardView
    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {
        val animator = ViewPropertyTransition.Animator { view ->
            view.alpha = 0f
            val fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            fadeAnim.duration = 1000
            fadeAnim.start()
        }

        // When card is null, every one of these values is null, and all three count tags then
        // hide.
        val imageURI = card?.studio_image
        val title = card?.studio_name
        val count_live = card?.studio_count_live
        val count_movie = card?.studio_count_movie
        val count_series = card?.studio_count_series

        // These views belong to the item_show_more_studio layout that onCreateView added to the
        // card.
        val view_studios = cardView.findViewById<ConstraintLayout>(R.id.view_Studio)
        val image_studio = cardView.findViewById<ImageView>(R.id.image_studio)
        val tag_livecount = cardView.findViewById<TextView>(R.id.tag_livecount)
        val tag_moviecount = cardView.findViewById<TextView>(R.id.tag_moviecount)
        val tag_seriescount = cardView.findViewById<TextView>(R.id.tag_seriescount)

        // A tag is shown and filled only for a positive count; a null or 0 count hides it. For
        // example, count_live 12 gives "12 channels".
        if (count_live != null && count_live > 0) {
            tag_livecount.beVisible()
            tag_livecount.text = "$count_live channels"
        } else {
            tag_livecount.beGone()
        }
        if (count_movie != null && count_movie > 0) {
            tag_moviecount.beVisible()
            tag_moviecount.text = "$count_movie movies"
        } else {
            tag_moviecount.beGone()
        }
        if (count_series != null && count_series > 0) {
            tag_seriescount.beVisible()
            tag_seriescount.text = "$count_series series"
        } else {
            tag_seriescount.beGone()
        }

        // The placeholder drawable shows in image_studio until the studio image has loaded.
        Picasso.with(context)
            .load(imageURI)
            .placeholder(R.drawable.wallpaper_sample)
            .into(image_studio)

        // The click is set on the inner studio area rather than on the card, and each bind
        // replaces it with this card's values. The launch casts context to Activity, so the
        // presenter must be created with an Activity, or the click throws. The result comes back
        // to that Activity with request code 1.
        view_studios.setOnClickListener {
            val cat_id = card?.studio_code
            val intent = Intent(it.context, SubcatActivity::class.java)
            intent.putExtra("CAT_TYPE", "studio")
            intent.putExtra("CAT_ID", cat_id)
            intent.putExtra("CAT_NAME", title)
            (context as Activity).startActivityForResult(intent, 1)
        }
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

}
