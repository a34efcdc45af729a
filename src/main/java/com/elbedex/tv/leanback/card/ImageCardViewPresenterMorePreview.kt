/*
 * Binds leanback cards that either preview a Title or act as a show-more tile for a Subcat.
 * onCreateView inflates one layout holding both a show-more card and a movie card.
 * onBindViewHolder and onBindViewHolderSubcat each show one of the two and hide the other, so a
 * recycled view never keeps the wrong half. The Title binder fills the name, subtitle, badges,
 * poster, studio logo and resume progress. It picks the name's language from
 * MenuActivity.myLanguageLocale and shows the lock overlay according to MenuActivity.usermode.
 * Each visibility check sets its view on both branches because card views are reused between
 * items.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseCardView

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
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter
import com.squareup.picasso.Picasso

/**
 * mContext is kept as a property and used for inflating, reading resources and the language
 * lookup, and the same context is handed to AbstractCardPresenter.
 */
class ImageCardViewPresenterMorePreview(var mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {

    override fun onCreateView(): BaseCardView {
        // The card takes its look from MovieCardImageStylePreview, and the layout is inflated with
        // no parent, so its root layout params are not applied until addView attaches it.
        val cardView = BaseCardView(mContext, null, R.style.MovieCardImageStylePreview)
        cardView.isFocusable = true
        cardView.addView(LayoutInflater.from(mContext).inflate(R.layout.item_show_more_preview, null))
        // Focus dims the info panel: it is fully opaque while focused and 0.6 otherwise. The panel
        // is looked up again on each focus change rather than kept in a field.
        cardView.setOnFocusChangeListener { _, hasFocus ->
            val info = cardView.findViewById<ConstraintLayout>(R.id.view_Movies)

            if (hasFocus) {
                info.alpha = 1F
            } else {
                info.alpha = 0.6F
            }
        }
        return cardView
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        // Hides the show-more half and shows the movie half, which undoes onBindViewHolderSubcat
        // if this view was last bound to a Subcat.
        val getShowMore = cardView.findViewById<CardView>(R.id.showMore)
        getShowMore.beGone()

        val getMovie = cardView.findViewById<CardView>(R.id.movList)
        getMovie.beVisible()

        val title_name = cardView.findViewById<TextView>(R.id.title_name)
        val title_sub_title = cardView.findViewById<TextView>(R.id.title_sub_title)
        val country = cardView.findViewById<TextView>(R.id.country)
        val image_icon = cardView.findViewById<ImageView>(R.id.image_icon)
        val image_poster = cardView.findViewById<ImageView>(R.id.image_poster)
        val imageStudio = cardView.findViewById<ImageView>(R.id.imageStudio)
        val tagThaidub = cardView.findViewById<TextView>(R.id.tag_thaidub)
        val tagThaisub = cardView.findViewById<TextView>(R.id.tag_thaisub)
        val channelLocked = cardView.findViewById<ConstraintLayout>(R.id.channel_locked)
        // The placeholder serves as the error image for both the channel icon and the poster.
        // Resources are read with a safe call, so drawable may be null.
        val drawable: Drawable? = mContext.resources?.getDrawable(R.drawable.placeholder_bg, null)
        cardView.isClickable = true
        // Stores the bound Title on the view so code holding the view can read it back from the
        // tag.
        cardView.tag = card

        // Only the exact value "th" picks the Thai name. Any other locale value, including null,
        // shows the English name.
        if (MenuActivity.myLanguageLocale == "th") {
            title_name.text = card?.title_name_th
        } else {
            title_name.text = card?.title_name_en
        }
        // A null card fails this test and is drawn through the non-channel branch.
        if (card?.title_type == "channel") {
            // An empty poster is loaded as null, as Picasso refuses an empty path.
            Picasso.with(cardView.context)
                .load(card?.poster?.ifEmpty { null })
                .error(drawable)
                .into(image_icon)
            // Channels show no country line.
            country.beGone()

            // In this branch card is known to be non-null, since a null card cannot have
            // title_type equal to "channel". An empty or null English synopsis hides the subtitle.
            when {
                card.synopsis_en.isNullOrEmpty() -> {
                    title_sub_title.beGone()
                }
                else -> {
                    title_sub_title.beVisible()
                    title_sub_title.text = card.synopsis_en.toString()
                }
            }
            // Only guests ever see the lock. A guest sees it when title_packages is neither empty
            // nor "free", so "premium" locks and "free" does not. Other user modes always hide it.
            if (MenuActivity.usermode == "guest") {
                if (card.title_packages != "" && card.title_packages.isNotEmpty() && card.title_packages != "free") {
                    channelLocked.beVisible()
                } else {
                    channelLocked.beGone()
                }
            } else {
                channelLocked.beGone()
            }
        } else {
            // Non-channel titles put the year in the subtitle. The country goes in the view with
            // id country, which is hidden when the country is null or empty. They show no channel
            // icon and no lock overlay.
            Picasso.with(cardView.context).cancelRequest(image_icon)
            // The pending icon request is cancelled first so that a channel icon from an earlier
            // bind cannot arrive late on this recycled view.
            image_icon.setImageDrawable(null)
            channelLocked.beGone()
            title_sub_title.beVisible()
            title_sub_title.text = card?.year.toString()
            when {
                card?.country.isNullOrEmpty() -> {
                    country.beGone()
                }
                else -> {
                    country.beVisible()
                    country.text = card?.country
                }
            }
        }

        // Both flags are compared with 1, so 0, any other number or a null card hides the tag.
        if (card?.thai_dub == 1) {
            tagThaidub.beVisible()
        } else {
            tagThaidub.beGone()
        }
        if (card?.thai_sub == 1) {
            tagThaisub.beVisible()
        } else {
            tagThaisub.beGone()
        }

        // An empty thumb is loaded as null, as Picasso refuses an empty path.
        Picasso.with(cardView.context)
            .load(card?.resume_thumb?.ifEmpty { null })
            .error(drawable)
            .into(image_poster)
        // Maps each known studio key to a bundled drawable, and the key must match exactly, case
        // included: "tv_FHD" loads tv_fhd. The keys are all different, so at most one branch loads
        // an image. A null or empty key hides the logo.
        if (!card?.studio_img.isNullOrEmpty()) {
            val imgs = card?.studio_img
            imageStudio.beVisible()
            if (imgs == "apple") {
                Picasso.with(cardView.context).load(R.drawable.apple).into(imageStudio)
            }
            if (imgs == "disney") {
                Picasso.with(cardView.context).load(R.drawable.disney).into(imageStudio)
            }
            if (imgs == "hbo") {
                Picasso.with(cardView.context).load(R.drawable.hbo).into(imageStudio)
            }
            if (imgs == "iq") {
                Picasso.with(cardView.context).load(R.drawable.iq).into(imageStudio)
            }
            if (imgs == "netflix") {
                Picasso.with(cardView.context).load(R.drawable.netflix).into(imageStudio)
            }
            if (imgs == "prime") {
                Picasso.with(cardView.context).load(R.drawable.prime).into(imageStudio)
            }
            if (imgs == "viu") {
                Picasso.with(cardView.context).load(R.drawable.viu).into(imageStudio)
            }
            if (imgs == "wetv") {
                Picasso.with(cardView.context).load(R.drawable.wetv).into(imageStudio)
            }
            if (imgs == "tv_A") {
                Picasso.with(cardView.context).load(R.drawable.tv_a).into(imageStudio)
            }
            if (imgs == "tv_B") {
                Picasso.with(cardView.context).load(R.drawable.tv_b).into(imageStudio)
            }
            if (imgs == "tv_Tb") {
                Picasso.with(cardView.context).load(R.drawable.tv_tb).into(imageStudio)
            }
            if (imgs == "tv_Ti_0") {
                Picasso.with(cardView.context).load(R.drawable.tv_ti_0).into(imageStudio)
            }
            if (imgs == "tv_Ti_1") {
                Picasso.with(cardView.context).load(R.drawable.tv_ti_1).into(imageStudio)
            }
            if (imgs == "tv_Ti_2") {
                Picasso.with(cardView.context).load(R.drawable.tv_ti_2).into(imageStudio)
            }
            if (imgs == "tv_FHD") {
                Picasso.with(cardView.context).load(R.drawable.tv_fhd).into(imageStudio)
            }
        } else {
            imageStudio.beGone()
        }

        val txtResume = cardView.findViewById<TextView>(R.id.txtResume)
        val bar = cardView.findViewById<ProgressBar>(R.id.barProgress)
        // Only cards whose cat_type is "resume" show the episode line and the watched bar. Every
        // other category hides both.
        if (card?.cat_type == "resume") {
            Log.d("resumeSeason", card.resume_season.toString())
            // A season of 0 means there is no episode line. Otherwise, season 2 and episode 5 read
            // "S2 E5: " followed by the English episode name.
            if (card.resume_season == 0) {
                txtResume.beGone()
            } else {
                txtResume.beVisible()
                txtResume.text = "S${card.resume_season} E${card.resume_episode}: ${card.resume_episode_name_en}"
            }
            if (card != null) {
                // percentage_watched is drawn against a max of 100, so 40 fills 40 percent of the
                // bar. A value of 0 hides the bar.
                if (card.percentage_watched == 0) {
                    bar.beGone()
                } else {
                    bar.beVisible()
                    bar.max = 100
                    bar.progress = card.percentage_watched
                }
            } else {
                bar.beGone()
            }
        } else {
            txtResume.beGone()
            bar.beGone()
        }
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
    }

    /**
     * Turns the card into the show-more tile by showing that half and hiding the movie half.
     * Nothing from the Subcat is read.
     */
    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        val getShowMore = cardView.findViewById<CardView>(R.id.showMore)
        getShowMore.beVisible()

        val getMovie = cardView.findViewById<CardView>(R.id.movList)
        getMovie.beGone()
    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }
}
