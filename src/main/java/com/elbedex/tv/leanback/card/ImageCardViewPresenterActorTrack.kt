/*
 * Presents movie cards for a leanback row. onCreateView wraps the inflated
 * image_cardview_customactrack layout in a focusable BaseCardView. It attaches a focus listener
 * that tints the card's info strip and container dark while focused, and restores the default and
 * transparent backgrounds when focus is lost. onBindViewHolderMovie then fills that view from a
 * Movie: it switches the layout to its movie-list section, loads the poster through Picasso with
 * the launcher foreground as the error image, and writes the title and studio text. The listener
 * finds its views by id on each focus change, so both ids must exist in the inflated layout.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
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
import com.elbedex.tv.leanback.model.ResultSearch
import com.elbedex.tv.leanback.model.Setting
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter
import com.squareup.picasso.Picasso

class ImageCardViewPresenterActorTrack(mContext: Context) :
    AbstractCardPresenter<BaseCardView>(mContext) {

    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(getContext(), null, R.style.MovieCardImageStyle)
        cardView.setFocusable(true)
        cardView.addView(
            LayoutInflater.from(getContext())
                .inflate(R.layout.image_cardview_customactrack, null)
        )
        // Both backgrounds are set on every focus change, in both directions, so a card that loses
        // focus goes back to its unfocused colours instead of keeping the tint.
        cardView.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->

                val container = view.findViewById<LinearLayout>(R.id.container)
                val info = view.findViewById<LinearLayout>(R.id.info)
                if (hasFocus) {
                    info.setBackgroundColor(view.resources.getColor(R.color.color_tint_dark))
                    container.setBackgroundColor(view.resources.getColor(R.color.color_tint_dark))
                } else {
                    info.setBackgroundColor(view.resources.getColor(R.color.default_background))
                    container.setBackgroundColor(view.resources.getColor(R.color.transparent))
                }
            }
        return cardView
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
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

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {

        // Hiding materialCardView and showing movieList on every bind puts the layout in its movie
        // state, whatever the view showed before.
        cardView.findViewById<LinearLayout>(R.id.materialCardView).beGone()
        cardView.findViewById<LinearLayout>(R.id.movieList).beVisible()


        var drawable: Drawable? = null

        val resources: Resources? = getContext().resources
        // The launcher foreground drawable becomes Picasso's error image below; if resources were
        // null, drawable would stay null.
        drawable = resources?.getDrawable(R.drawable.ic_launcher_foreground, null)

        // Without an image URI no load starts, and the poster view is left as it was.
        if (card?.cardImageUri != null) {
            // The poster is resized to the pixel sizes Utils returns for 160 and 200 dp, then the
            // error fallback and the target view are set.
            Picasso.with(getContext()).load(card?.cardImageUri)
                .resize(Utils().convertDpToPixel(getContext(), 160),
                    Utils().convertDpToPixel(getContext(), 200))
                .error(drawable)
                .into(cardView.findViewById<ImageView>(R.id.image_poster))


        }


        // With a null card both texts are set to null, which a TextView shows as empty.
        cardView.findViewById<TextView>(R.id.title_name).text = card?.title

        cardView.findViewById<TextView>(R.id.country).text = card?.studio

    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
    }

}
