/*
 * Presents one inflated layout that switches between a poster row for Title items and a card block
 * for Subcat items. For resume entries it also shows a resume line and a watch-progress bar.
 * onCreateView builds the focusable BaseCardView and its focus highlight once, and the
 * onBindViewHolder variants then fill and toggle views on that reused card. Both the Title and
 * Subcat bind paths set the visibility of the poster row and the card block, so a recycled view
 * shows the right one whatever it held before.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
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
import com.elbedex.tv.leanback.model.ResultSearch
import com.elbedex.tv.leanback.model.Setting
import com.elbedex.tv.leanback.model.Subcat
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.page.PageHome
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter

class ImageCardViewResumePresenterMore(
    mContext: Context,
) : AbstractCardPresenter<BaseCardView>(mContext) {
    var mContext: Context = mContext

    /**
     * Builds the card with MovieCardImageStyle and attaches the resume layout; the bind methods
     * later reuse this view.
     */
    override fun onCreateView(): BaseCardView {
        val cardView =
            BaseCardView(
                mContext,
                null,
                R.style.MovieCardImageStyle,
            )
        cardView.apply {
            isFocusable = true
            addView(LayoutInflater.from(mContext).inflate(R.layout.item_show_more_resume, null))
            // view_Movies is looked up again on every focus change. It takes the focus colour when
            // focus arrives and goes back to transparent when focus leaves, so only the focused
            // card shows the highlight.
            setOnFocusChangeListener { view, hasFocus ->
                val viewMovies = view.findViewById<LinearLayout>(R.id.view_Movies)
                if (hasFocus) {
                    viewMovies.setBackgroundColor(view.resources.getColor(R.color.color_focus))
                } else {
                    viewMovies.setBackgroundColor(view.resources.getColor(R.color.transparent))
                }
            }
        }
        return cardView
    }

    /**
     * Binds a Title: it hides the card block, shows the poster row and stores the item as the
     * view's tag.
     */
    override fun onBindViewHolder(
        card: Title?,
        cardView: BaseCardView,
    ) {
        val materialCardView = cardView.findViewById<CardView>(R.id.materialCardView)
        materialCardView.beGone()

        val movList = cardView.findViewById<LinearLayout>(R.id.movList)
        movList.beVisible()
        // Glide shows this drawable in place of a poster or badge that fails to load.
        var errorImage =
            mContext.resources?.getDrawable(
                R.drawable.ic_launcher_foreground,
                null,
            )

        cardView.isClickable = true
        cardView.tag = card
        cardView.findViewById<TextView>(R.id.title_name).text = card?.title_name_en

        Glide
            .with(cardView.context)
            .load(card?.thumb_title)
            .error(errorImage)
            .into(cardView.findViewById<ImageView>(R.id.image_poster))

        // The badge image is always the bundled exclusive_live drawable; exclusive_tag only
        // decides whether it shows, and an empty string hides it.
        if (card?.exclusive_tag != "") {
            cardView.findViewById<ImageView>(R.id.imageExclusive).beVisible()
            Glide
                .with(cardView.context)
                .load(R.drawable.exclusive_live)
                .error(errorImage)
                .into(cardView.findViewById<ImageView>(R.id.imageExclusive))
        } else {
            cardView.findViewById<ImageView>(R.id.imageExclusive).beGone()
        }

        // The elvis operator binds before ==, so a null card or null cat_type compares as an empty
        // string and falls to the else branch that hides the resume views.
        if (card?.cat_type ?: "" == "resume") {
            Log.d("resumeSeason", card!!.resume_season.toString())
            // A season of 0 hides the resume line. Otherwise, for season 2 episode 5, the English
            // title is followed by "S2 E5", or the Thai title with Thai season and episode labels
            // is shown when the locale is th.
            if (card!!.resume_season != 0) {
                cardView.findViewById<TextView>(R.id.txtResume).beVisible()
                cardView.findViewById<TextView>(R.id.txtResume).text =
                    if (PageHome.myLanguageLocale == "th") {
                        card!!.title_name_th + " ซีซันที่:${card!!.resume_season} ตอนที่:${card!!.resume_episode}"
                    } else {
                        card!!.title_name_en + " S${card!!.resume_season} E${card!!.resume_episode}"
                    }
            } else {
                cardView.findViewById<TextView>(R.id.txtResume).beGone()
            }

            // The bar runs from 0 to 100, so a percentage_watched of 45 fills it to 45 percent; a
            // value of 0 hides it.
            if (card?.percentage_watched != 0) {
                cardView.findViewById<SeekBar>(R.id.barProgress)!!.beVisible()
                cardView.findViewById<SeekBar>(R.id.barProgress)!!.max = 100
                cardView.findViewById<SeekBar>(R.id.barProgress)!!.progress =
                    card!!.percentage_watched
            } else {
                cardView.findViewById<SeekBar>(R.id.barProgress)!!.beGone()
            }
        } else {
            // Hidden here as well, so a reused view that last held a resume item drops its line
            // and bar.
            cardView.findViewById<TextView>(R.id.txtResume).beGone()
            cardView.findViewById<SeekBar>(R.id.barProgress)!!.beGone()
        }
    }

    override fun onBindViewHolderSport(
        card: DataLiveTv?,
        cardView: BaseCardView,
    ) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderTV(
        card: ChannelTv?,
        cardView: BaseCardView,
    ) {
    }

    override fun onBindViewHolderSetting(
        card: Setting?,
        cardView: BaseCardView,
    ) {
    }

    override fun onBindViewHolderBanner(
        card: DataBanner?,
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

    /**
     * Subcat uses the same layout with the visibility reversed: the card block shows and the
     * poster row hides. No Subcat fields are written to the views.
     */
    override fun onBindViewHolderSubcat(
        card: Subcat?,
        cardView: BaseCardView,
    ) {
        val materialCardView = cardView.findViewById<CardView>(R.id.materialCardView)
        materialCardView.beVisible()

        val movList = cardView.findViewById<LinearLayout>(R.id.movList)
        movList.beGone()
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

    override fun onBindViewHolderSearch(
        card: ResultSearch?,
        cardView: BaseCardView,
    ) {
    }
}
