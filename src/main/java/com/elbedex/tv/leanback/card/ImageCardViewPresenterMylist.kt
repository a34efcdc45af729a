/*
 * Builds poster cards that a Title or a ResultSearch fills with a resized poster, the English name
 * and an exclusive badge, or that a Subcat turns into a show-more tile. onCreateView inflates one
 * layout with both a show-more block and a movie block. Each bind method shows one block and hides
 * the other, so a recycled view switches cleanly between the two kinds. Focus is marked by
 * painting the container background. Posters load through Picasso and the badge through Glide.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.leanback.widget.BaseCardView

import com.bumptech.glide.Glide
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

/**
 * mContext is only a constructor parameter passed to AbstractCardPresenter. The methods below use
 * context instead.
 */
class ImageCardViewPresenterMylist(mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {

    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(context, null, R.style.MovieCardImageStyle)
        cardView.isFocusable = true
        cardView.addView(LayoutInflater.from(context).inflate(R.layout.image_cardview_custom, null))
        // Focus paints the container with color_focus, and losing focus sets it back to
        // transparent.
        cardView.setOnFocusChangeListener { _, hasFocus ->
            val container = cardView.findViewById<LinearLayout>(R.id.container)

            if (hasFocus) {
                container.setBackgroundColor(cardView.resources.getColor(R.color.color_focus))
            } else {
                container.setBackgroundColor(cardView.resources.getColor(R.color.transparent))
            }
        }
        return cardView
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        // Hides the show-more block and shows the movie block, which reverses what
        // onBindViewHolderSubcat set on a recycled view.
        val getShowMore = cardView.findViewById<LinearLayout>(R.id.materialCardView)
        getShowMore.beGone()

        val getMovie = cardView.findViewById<LinearLayout>(R.id.movieList)
        getMovie.beVisible()

        // The launcher foreground is the error image shown when the poster fails to load.
        val drawable: Drawable? = context.resources?.getDrawable(R.drawable.ic_launcher_foreground, null)

        // The poster is loaded only when it is non-null. Picasso scales it to a box whose 150 by
        // 180 dp sides are converted to pixels by Utils().convertDpToPixel.
        if (card?.poster != null) {
            Picasso.with(context)
                .load(card.poster)
                .resize(
                    Utils().convertDpToPixel(context, 150),
                    Utils().convertDpToPixel(context, 180)
                )
                .error(drawable)
                .into(cardView.findViewById<ImageView>(R.id.image_poster))
        }

        cardView.findViewById<TextView>(R.id.title_name).apply {
            text = card?.title_name_en
        }
        // The badge shows whenever exclusive_tag is not exactly the empty string. A null tag or a
        // null card also differs from "" and so shows it. The badge is a bundled drawable, so only
        // its visibility depends on the card.
        if (card?.exclusive_tag != "") {
            val imgs = cardView.findViewById<ImageView>(R.id.imageExclusive)
            imgs.beVisible()
            Glide.with(context)
                .load(R.drawable.exclusive_live)
                .into(cardView.findViewById<ImageView>(R.id.imageExclusive))
        } else {
            val img = cardView.findViewById<ImageView>(R.id.imageExclusive)
            img.beGone()
        }
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    /**
     * Turns the card into the show-more tile by showing that block and hiding the movie block.
     * Nothing from the Subcat is read.
     */
    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        val getShowMore = cardView.findViewById<LinearLayout>(R.id.materialCardView)
        getShowMore.beVisible()

        val getMovie = cardView.findViewById<LinearLayout>(R.id.movieList)
        getMovie.beGone()
    }

    /**
     * Search results bind exactly like a Title: the same block switch, poster size, error image,
     * English name and badge rule, read from the ResultSearch fields.
     */
    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
        val getShowMore = cardView.findViewById<LinearLayout>(R.id.materialCardView)
        getShowMore.beGone()

        val getMovie = cardView.findViewById<LinearLayout>(R.id.movieList)
        getMovie.beVisible()

        val drawable: Drawable? = context.resources?.getDrawable(R.drawable.ic_launcher_foreground, null)

        if (card?.poster != null) {
            Picasso.with(context)
                .load(card.poster)
                .resize(
                    Utils().convertDpToPixel(context, 150),
                    Utils().convertDpToPixel(context, 180)
                )
                .error(drawable)
                .into(cardView.findViewById<ImageView>(R.id.image_poster))
        }

        cardView.findViewById<TextView>(R.id.title_name).apply {
            text = card?.title_name_en
        }
        // As for a Title, any exclusive_tag other than "", null included, shows the badge.
        if (card?.exclusive_tag != "") {
            val imgs = cardView.findViewById<ImageView>(R.id.imageExclusive)
            imgs.beVisible()
            Glide.with(context)
                .load(R.drawable.exclusive_live)
                .into(cardView.findViewById<ImageView>(R.id.imageExclusive))
        } else {
            val img = cardView.findViewById<ImageView>(R.id.imageExclusive)
            img.beGone()
        }
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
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

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {
    }
}
