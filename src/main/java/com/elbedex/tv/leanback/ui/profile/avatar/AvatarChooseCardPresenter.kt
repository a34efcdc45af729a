/*
 * Builds the cards of the avatar picker grid. Each card is a CardView wrapping an inflated
 * portrait layout and is bound to one Data item, whose url Picasso loads into a circular image.
 * Clicks on the inner layout go to the VerticalGridItemClickListeners passed in. Focus on that
 * layout scales the card and dims or brightens the image.
 */
package com.elbedex.tv.leanback.ui.profile.avatar

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.profile.Data
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */

class AvatarChooseCardPresenter(
    private val context: Context,
    private val gridItemClickListeners: VerticalGridItemClickListeners
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = object : CardView(parent.context, null, R.attr.cardViewStyle) {
            override fun setSelected(selected: Boolean) {
                super.setSelected(selected)
            }
        }
        // The layout is inflated without a parent, and the card becomes its container.
        cardView.addView(
            LayoutInflater.from(parent.context).inflate(R.layout.profile_card_portrait_layout, null)
        )
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        val cardItem = item as Data
        val cardview = viewHolder.view as CardView
        // Tagging the card with the filename ties the view to its avatar; the fragment later
        // passes the same filename on as selectedProfilePicId.
        cardview.tag = cardItem.filename
        val cardImageView = viewHolder.view.findViewById<CircleImageView>(R.id.imageview_card)
        val ll_choose_profile_pic = viewHolder.view.findViewById<LinearLayout>(R.id.ll_choose_profile_pic)

        var imageUrl: String? = null
        cardItem.apply {
            imageUrl = cardItem.url

            // A null url skips the Picasso request and leaves the image view unchanged.
            if (imageUrl != null) {
                Picasso.with(cardImageView.context)
                    .load(Uri.parse(imageUrl))
                    .into(cardImageView)
            }

            // Both the card and the inner layout are made transparent, so only the circular image
            // shows.
            cardview.setBackgroundColor(ContextCompat.getColor(cardview.context, R.color.transparent))
            ll_choose_profile_pic.setBackgroundColor(ContextCompat.getColor(cardview.context, R.color.transparent))

            // The listener sits on the inner layout, not on the card, so that layout is what
            // receives clicks and focus changes.
            ll_choose_profile_pic.setOnClickListener { gridItemClickListeners.onItemClick(cardItem) }
            // Gaining focus scales the card in and makes the image fully opaque. Losing focus
            // scales it out and drops alpha to 0.6, so the focused avatar stands out. fillAfter
            // keeps the card at the animation's end size instead of snapping back.
            ll_choose_profile_pic.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if(hasFocus){
                    val animation: Animation =
                        AnimationUtils.loadAnimation(context, R.anim.scale_in_tv)
                    cardview.startAnimation(animation)
                    animation.fillAfter = true
                    cardImageView.alpha = 1f
                }else{
                    val animation: Animation =
                        AnimationUtils.loadAnimation(context, R.anim.scale_out_tv)
                    cardview.startAnimation(animation)
                    animation.fillAfter = true
                    cardImageView.alpha = 0.6f
                }

            }

        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        //Do nothing
    }

    companion object {
        private const val TAG = "OnDemandSportCardPresenter"
    }
}
