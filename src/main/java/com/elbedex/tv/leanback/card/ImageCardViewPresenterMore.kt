/*
 * Binds cards that are either a title entry or a show-more tile. onCreateView wraps item_show_more
 * in a focusable BaseCardView whose focus listener fades the movie view when it is not focused.
 * onBindViewHolder fills the movie-list section from a Title: the localized name, year, country,
 * dub and sub tags, poster, studio logo and exclusive badge, plus an episode line and watch
 * progress for resume entries. onBindViewHolderSubcat shows the show-more section instead. Each
 * optional view is shown or hidden explicitly on every bind, so a reused card does not keep the
 * previous title's visibility.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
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
import com.elbedex.tv.leanback.ui.page.PageHome
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter
import com.squareup.picasso.Picasso

class ImageCardViewPresenterMore
    (var mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {

    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(mContext, null, R.style.MovieCardImageStyle)
        cardView.setFocusable(true)

        cardView.addView(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_show_more, null)
        )
        // Alpha is set on focus gain and loss alike, so an unfocused card sits at 0.6 and a
        // focused one at 1.0; before its first focus change the card shows the layout's own alpha.
        cardView.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->

                val viewMovies = view.findViewById<ConstraintLayout>(R.id.view_Movies)
                if (hasFocus) {
                   viewMovies.setAlpha(1.0f)
                } else {
                    viewMovies.setAlpha(0.6f)
                }
            }
        return cardView
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {

        // showMore and movList are the two alternate sections of item_show_more; this binder shows
        // the list, while onBindViewHolderSubcat shows the other section.
        cardView.findViewById<CardView>(R.id.showMore).beGone()
        cardView.findViewById<CardView>(R.id.movList).beVisible()

        val resources: Resources? = mContext.resources
        // The launcher foreground drawable serves as the error image for both the poster and the
        // exclusive badge.
        var drawable = resources?.getDrawable(R.drawable.ic_launcher_foreground, null)

        cardView.setClickable(true)
        // The bound Title is stored as the card's view tag, so code holding only the view can get
        // back to its data.
        cardView.setTag(card)
        // Only an exact "th" value selects the Thai name; any other locale, including null, uses
        // the English name.
        if (MenuActivity.myLanguageLocale == "th") {
            cardView.findViewById<TextView>(R.id.title_name).text = card?.title_name_th
        } else {
            cardView.findViewById<TextView>(R.id.title_name).text = card?.title_name_en
        }
        cardView.findViewById<TextView>(R.id.title_sub_title).text = card?.year.toString()

        // An empty country hides the view, and a non-empty one shows it again.
        if (card?.country != "") {
            cardView.findViewById<TextView>(R.id.country).beVisible()
            // A null country, or a null card, is not equal to the empty string, so it takes this
            // branch and the view is shown with empty text.
            cardView.findViewById<TextView>(R.id.country).text = card?.country
        } else {
            cardView.findViewById<TextView>(R.id.country).beGone()
        }
        // Each tag shows only when its flag equals 1, and is hidden otherwise.
        if (card?.thai_dub == 1) {
            cardView.findViewById<TextView>(R.id.tag_thaidub).beVisible()
        } else {
            cardView.findViewById<TextView>(R.id.tag_thaidub).beGone()
        }
        if (card?.thai_sub == 1) {
            cardView.findViewById<TextView>(R.id.tag_thaisub).beVisible()
        } else {
            cardView.findViewById<TextView>(R.id.tag_thaisub).beGone()
        }

        // An empty poster is loaded as null, as Picasso refuses an empty path; null clears the view.
        Picasso.with(cardView.getContext()).load(card?.poster?.ifEmpty { null })
            .error(drawable)
            .into(cardView.findViewById<ImageView>(R.id.image_poster))

        // Any non-empty studio_img makes the logo view visible. The key is then compared exactly
        // and case-sensitively, so "tv_A" loads R.drawable.tv_a, while "TV_A" matches none of the
        // checks and starts no load.
        if (card?.studio_img != "") {
            var imageStudio = card?.studio_img
            cardView.findViewById<ImageView>(R.id.imageStudio).beVisible()

            // The checks are separate ifs rather than an else-if chain, so every comparison runs
            // on each bind; at most one matches, because all the keys differ.
            if (imageStudio == "apple") {
                Picasso.with(cardView.getContext()).load(R.drawable.apple)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "disney") {
                Picasso.with(cardView.getContext()).load(R.drawable.disney)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "hbo") {
                Picasso.with(cardView.getContext()).load(R.drawable.hbo)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "iq") {
                Picasso.with(cardView.getContext()).load(R.drawable.iq)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "netflix") {
                Picasso.with(cardView.getContext()).load(R.drawable.netflix)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "prime") {
                Picasso.with(cardView.getContext()).load(R.drawable.prime)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "viu") {
                Picasso.with(cardView.getContext()).load(R.drawable.viu)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "wetv") {
                Picasso.with(cardView.getContext()).load(R.drawable.wetv)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }


            // The tv_ keys keep mixed case while their drawables are all lower case; for example,
            // tv_Ti_1 maps to R.drawable.tv_ti_1.
            if (imageStudio == "tv_A") {
                Picasso.with(cardView.getContext()).load(R.drawable.tv_a)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "tv_B") {
                Picasso.with(cardView.getContext()).load(R.drawable.tv_b)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "tv_Tb") {
                Picasso.with(cardView.getContext()).load(R.drawable.tv_tb)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "tv_Ti_0") {
                Picasso.with(cardView.getContext()).load(R.drawable.tv_ti_0)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "tv_Ti_1") {
                Picasso.with(cardView.getContext()).load(R.drawable.tv_ti_1)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (imageStudio == "tv_Ti_2") {
                Picasso.with(cardView.getContext()).load(R.drawable.tv_ti_2)
                    .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }



        } else {
            cardView.findViewById<ImageView>(R.id.imageStudio).beGone()
        }
        // Any non-empty exclusive_tag shows the same exclusive_live badge; the tag's value decides
        // only whether the badge is visible, never which image is loaded.
        if (card?.exclusive_tag != "") {
            cardView.findViewById<ImageView>(R.id.imageExclusive).beVisible()
            Picasso.with(cardView.getContext()).load(R.drawable.exclusive_live)
                .error(drawable)
                .into(cardView.findViewById<ImageView>(R.id.imageExclusive))
        } else {
            cardView.findViewById<ImageView>(R.id.imageExclusive).beGone()
        }


        //set resume Tv series
        if (card?.cat_type == "resume") {
            // Resume cards show a "where you left off" line and a progress bar. A season of 0
            // hides the line. The English form reads like "Title S2 E5", and the Thai form uses
            // PageHome.myLanguageLocale, the same value as the MenuActivity one read above.
            Log.d("resumeSeason", card?.resume_season.toString())

            if (card?.resume_season != 0) {
                cardView.findViewById<TextView>(R.id.txtResume).beVisible()
                if (PageHome.myLanguageLocale == "th") {
                    // The Thai line uses title_name_th and the English line uses title_name_en, so
                    // the name in the resume line follows the same locale as its season and
                    // episode labels.
                    cardView.findViewById<TextView>(R.id.txtResume).text =
                        card?.title_name_th + " ซีซันที่:" + card?.resume_season + " ตอนที่:" + card?.resume_episode
                } else {
                    cardView.findViewById<TextView>(R.id.txtResume).text =
                        card?.title_name_en + " S" + card?.resume_season + " E" + card?.resume_episode
                }
            } else {
                cardView.findViewById<TextView>(R.id.txtResume).beGone()
            }
            // percentage_watched is read as a percent of a bar whose max is 100, so a value of 45
            // fills 45 of 100 steps; zero hides the bar instead of showing it empty.
            if (card?.percentage_watched != 0) {
                cardView.findViewById<SeekBar>(R.id.barProgress).beVisible()
                // max is set before progress because SeekBar clamps progress to the current max,
                // so a value above an older, smaller max would be cut down.
                cardView.findViewById<SeekBar>(R.id.barProgress).max = 100
                cardView.findViewById<SeekBar>(R.id.barProgress).setProgress(card!!.percentage_watched)
            } else {
                cardView.findViewById<SeekBar>(R.id.barProgress).beGone()
            }
        } else {
            // Non-resume cards always hide the resume line and the progress bar.
            cardView.findViewById<TextView>(R.id.txtResume).beGone()
            cardView.findViewById<SeekBar>(R.id.barProgress).beGone()
        }
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    // The Subcat is not read: every subcat card shows only the show-more section and hides the
    // movie list, the reverse of onBindViewHolder.
    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        cardView.findViewById<CardView>(R.id.showMore).beVisible()
        cardView.findViewById<CardView>(R.id.movList).beGone()
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
    }

}
