/*
 * Creates leanback cards for a related-items row and fills them from Movie data. onCreateView
 * wraps the image_cardview_customrerated layout in a focusable BaseCardView. Its focus listener
 * tints the info and container layouts when the card gains focus and restores them when it loses
 * focus. onBindViewHolderMovie shows movieList instead of materialCardView, loads the poster with
 * Picasso or falls back to the launcher foreground drawable, and sets the title and studio text.
 * Views are looked up by id on each bind and each focus change, so the layout must contain every
 * id used here.
 */
package com.elbedex.tv.leanback.card

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.leanback.widget.BaseCardView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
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
import com.squareup.picasso.Picasso

/**
 * mContext is not kept as a property. Both view creation and binding read the context property of
 * AbstractCardPresenter.
 */
class ImageCardViewPresenterRelated(mContext: Context) :
        AbstractCardPresenter<BaseCardView>(context = mContext) {



        @SuppressLint("ResourceAsColor")
        override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(context, null, R.style.MovieCardImageStyle)
        cardView.isFocusable = true
        // The layout is inflated with a null parent, so the root's XML layout params are dropped
        // and the view takes the card's default params when added.
        val cardContentView = LayoutInflater.from(context)
                .inflate(R.layout.image_cardview_customrerated, null)
        cardView.addView(cardContentView)
            // On focus loss the two views get different colours: info returns to
            // default_background, while container becomes transparent.
            cardView.setOnFocusChangeListener{v,hFocus->
                    val cont = v.findViewById<LinearLayout>(R.id.container)
                    val info1 = v.findViewById<LinearLayout>(R.id.info)

                    if(hFocus){
                        info1.setBackgroundColor(v.resources.getColor(R.color.color_tint_dark))
                        cont.setBackgroundColor(v.resources.getColor(R.color.color_tint_dark))
                    }else{
                        info1.setBackgroundColor(v.resources.getColor(R.color.default_background))
                        cont.setBackgroundColor(v.resources.getColor(R.color.transparent))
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
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {
        // Both layouts sit in one inflated view. A Movie shows movieList and hides
        // materialCardView.
        val materialCardView = cardView.findViewById<LinearLayout>(R.id.materialCardView)
        materialCardView.beGone()
        val movilist = cardView.findViewById<LinearLayout>(R.id.movieList)
        movilist.beVisible()


        // This is read through a safe call, so defaultpost is nullable. Both branches below use
        // it.
        var defaultpost =
            context.resources?.getDrawable(R.drawable.ic_launcher_foreground, null)

        // With no image URI no request is made; the previous movie's load is cancelled and
        // image_poster shows the launcher foreground drawable, as a failed load does. The poster
        // is resized to 200 by 250 dp, converted to pixels by Utils.
        if (!card?.cardImageUri.isNullOrEmpty()) {
            // Calling into() on the same ImageView replaces any earlier Picasso request for it, so
            // a reused card ends with this movie's poster.
            Picasso.with(context)
                .load(card?.cardImageUri)

                .resize(
                    Utils().convertDpToPixel(context, 200),
                    Utils().convertDpToPixel(context, 250)
                )
                .error(defaultpost)
                .into(cardView.findViewById<ImageView>(R.id.image_poster))
        } else {
            Picasso.with(context).cancelRequest(cardView.findViewById<ImageView>(R.id.image_poster))
            cardView.findViewById<ImageView>(R.id.image_poster).setImageDrawable(defaultpost)
        }

        // setText with null clears the TextView, so a null card, title or studio leaves these
        // fields blank.
        cardView.findViewById<TextView>(R.id.title_name).setText(card?.title)
        cardView.findViewById<TextView>(R.id.country).setText(card?.studio)

    }


    /**
     * A Subcat bind changes nothing, so the card keeps the visibility, texts and poster that its
     * last Movie bind set.
     */
    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {
    }
}
