/*
 * Presents search results as focusable cards showing a poster, the English title, the country and
 * optional exclusive and recommended badges. onCreateView inflates the search layout and wires a
 * focus listener that darkens the container and the info strip on focus and restores them on blur.
 * onBindViewHolderSearch then fills the reused card for each ResultSearch. The bind variants for
 * other item types write nothing to the views.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import com.elbedex.tv.leanback.model.ResultSearch
import com.elbedex.tv.leanback.model.Setting
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter

class ImageCardViewSearch(
    mContext: Context,
) : AbstractCardPresenter<BaseCardView>(mContext) {
    /**
     * Uses the context inherited from AbstractCardPresenter rather than a field of its own.
     */
    override fun onCreateView(): BaseCardView {
        val cardView =
            BaseCardView(
                context,
                null,
                R.style.MovieCardImageStyle,
            )

        cardView.apply {
            isFocusable = true
            addView(LayoutInflater.from(context).inflate(R.layout.image_cardview_search, null))
            // container and info are looked up once here and captured by the listener below, so
            // each focus change reuses the same references.
            val container = findViewById<LinearLayout>(R.id.container)
            val info = findViewById<LinearLayout>(R.id.info)
            // info starts with the unfocused default_background, so the card matches its blurred
            // state before any focus event.
            info.setBackgroundColor(resources.getColor(R.color.default_background))
            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    container.setBackgroundColor(view.resources.getColor(R.color.color_tint_dark))
                    info.setBackgroundColor(view.resources.getColor(R.color.color_tint_dark))
                } else {
                    container.setBackgroundColor(view.resources.getColor(R.color.transparent_black))
                    info.setBackgroundColor(view.resources.getColor(R.color.default_background))
                }
            }
        }
        return cardView
    }

    /**
     * Fills one card from a ResultSearch. Each badge branch sets visibility both ways, so a reused
     * card drops badges that the previous item had.
     */
    override fun onBindViewHolderSearch(
        card: ResultSearch?,
        cardView: BaseCardView,
    ) {
        var errorImage =
            context.resources?.getDrawable(
                R.drawable.ic_launcher_foreground,
                null,
            )

        // A Glide load starts only when a poster is present, and errorImage takes the place of a
        // poster that fails to load.
        if (card?.poster != null) {
            Glide
                .with(context)
                .load(card!!.poster)
                .error(errorImage)
                .into(cardView.findViewById<ImageView>(R.id.image_poster))
        }
        cardView.findViewById<TextView>(R.id.title_name).text = card?.title_name_en
        cardView.findViewById<TextView>(R.id.country).text = card?.country

        // Here exclusive_tag itself is the Glide model, and no error drawable is set for the
        // badge. An empty string hides the badge instead.
        if (card?.exclusive_tag != "") {
            cardView.findViewById<ImageView>(R.id.imageExclusive).beVisible()
            Glide
                .with(context)
                .load(card?.exclusive_tag)
                .into(cardView.findViewById<ImageView>(R.id.imageExclusive))
        } else {
            cardView.findViewById<ImageView>(R.id.imageExclusive).beGone()
        }

        // The recommended badge follows the same rule: a non-empty recommended_tag is loaded as
        // the image, and an empty one hides the view.
        if (card?.recommended_tag != "") {
            cardView.findViewById<ImageView>(R.id.imageRecommende).beVisible()
            Glide
                .with(context)
                .load(card?.recommended_tag)
                .into(cardView.findViewById<ImageView>(R.id.imageRecommende))
        } else {
            cardView.findViewById<ImageView>(R.id.imageRecommende).beGone()
        }
    }

    override fun onBindViewHolderTV(
        card: ChannelTv?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderEp(
        card: ContentItem?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSetting(
        card: Setting?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSport(
        card: DataLiveTv?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(
        card: DataBanner?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSubcat(
        card: Subcat?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderStudios(
        card: DataStudios?,
        cardView: BaseCardView,
    ) {
    }

    override fun onBindViewHolderMovie(
        card: Movie?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSlider(
        card: DataHome?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(
        card: Title?,
        cardView: BaseCardView,
    ) {
    }
}
