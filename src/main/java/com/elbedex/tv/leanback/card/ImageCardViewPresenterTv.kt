/*
 * Builds focusable channel cards from the item_show_tv layout and binds ChannelTv or Subcat data
 * into them. onCreateView installs a focus listener that switches view_Movies between color_focus
 * and transparent_black. onBindViewHolderTV makes the card clickable and writes the English
 * channel name and the first programme's title. It also loads channel_icon through Glide, with the
 * launcher foreground drawable as the error image. onBindViewHolderSubcat sets no data; it only
 * switches which part of the layout is visible, showing materialCardView and hiding movList.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.leanback.widget.BaseCardView

import com.bumptech.glide.Glide
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.ContentItem
import com.elbedex.tv.leanback.model.DataBanner
import com.elbedex.tv.leanback.model.DataHome
import com.elbedex.tv.leanback.model.DataLiveTv
import com.elbedex.tv.leanback.model.DataStudios
import com.elbedex.tv.leanback.model.Movie
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.ResultSearch
import com.elbedex.tv.leanback.model.Setting
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter

/**
 * mContext is a var property and is used here in place of the superclass context. Glide is given
 * cardView.context instead.
 */
class ImageCardViewPresenterTv(var mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {

    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(mContext, null, R.style.MovieCardImageStyle)
        cardView.isFocusable = true

        // The layout is inflated without a parent, so the root's XML layout params are not applied
        // when it is added to the card.
        val cardContentView = LayoutInflater.from(mContext)
            .inflate(R.layout.item_show_tv, null)
        cardView.addView(cardContentView)
        cardView.setOnFocusChangeListener{v,hFocus->
            val viewMovies = v.findViewById<LinearLayout>(R.id.view_Movies)
            if(hFocus){
                viewMovies.setBackgroundColor(v.resources.getColor(R.color.color_focus))
            }else{
                viewMovies.setBackgroundColor(v.resources.getColor(R.color.transparent_black))
            }
        }
        return cardView
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }


    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {

        // onCreateView only makes the card focusable; clickability is added on each TV bind.
        cardView.isClickable = true
        val cardimg = cardView.findViewById<ImageView>(R.id.image_poster)
        var defaultpost =
            mContext.resources?.getDrawable(R.drawable.ic_launcher_foreground, null)

        // A null card or null channel_name_en passes null to setText, which clears the name.
        cardView.findViewById<TextView>(R.id.title_name)
            .setText(card?.channel_name_en)


        // Only the first programme's title is shown. getOrNull gives null for an empty or missing
        // list, and then title_name2 is emptied.
        val prog = card?.programs?.getOrNull(0)?.title
        if (prog != null) {
            cardView.findViewById<TextView>(R.id.title_name2)
                .setText(prog)
        } else {
            cardView.findViewById<TextView>(R.id.title_name2).setText("")
        }


        // Calling into() on cardimg replaces any earlier Glide load for that view, so a reused
        // card ends with this channel's icon, or with defaultpost if the load fails.
        Glide.with(cardView.context)
            .load(card?.channel_icon)
            .error(defaultpost)
            .fitCenter()
            .centerCrop()
            .into(cardimg)
    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        // The TV bind never changes these two views, so after a Subcat bind this card keeps
        // materialCardView shown and movList hidden.
        val materialCardView = cardView.findViewById<CardView>(R.id.materialCardView)
        materialCardView.beVisible()

        val movList = cardView.findViewById<LinearLayout>(R.id.movList)
        movList.beGone()
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

}
