/*
 * Fills a focusable leanback card with one sports schedule entry (DataLiveTv). onCreateView builds
 * the card from layout_livetv_ch. onBindViewHolderSport then sets the text fields and shows either
 * a two-team block or a single title line, depending on match_home. It loads the channel and team
 * icons through Picasso, with a placeholder for missing or failed images. It also picks the inner
 * background from match_status. The focus listener set during binding restores that same live or
 * not-live background when focus leaves, so both choices must stay in step. Only the sport binding
 * fills this card.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter
import com.squareup.picasso.Picasso

class ImageCardViewSportPresenter(mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {

    /**
     * The card must be focusable for D-pad navigation to reach it and fire the focus listener set
     * in onBindViewHolderSport; the row layout is inflated without a parent and then added as the
     * card's only content.
     */
    override fun onCreateView(): BaseCardView {
        return BaseCardView(context, null).apply {
            isFocusable = true
            addView(
                LayoutInflater.from(context).inflate(R.layout.layout_livetv_ch, null)
            )
        }
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
        // Installed on every bind rather than in onCreateView because the unfocused background
        // depends on the bound card; each call replaces the previous listener, so a recycled card
        // never keeps the old match's status.
        cardView.setOnFocusChangeListener { v, hasFocus ->
            val scheduleCardInner = v.findViewById<LinearLayout>(R.id.scheduleCardInner)
            if (hasFocus) scheduleCardInner.setBackgroundResource(R.drawable.custom_button_focus)
            else {
                // On focus loss the background goes back to whatever the bind step chose below,
                // live highlight or plain form, so changing one branch means changing the other.
                if (card?.match_status == "live") {
                    cardView.findViewById<LinearLayout>(R.id.scheduleCardInner)
                        .setBackgroundResource(R.drawable.custom_button_highlight)

                } else {
                    cardView.findViewById<LinearLayout>(R.id.scheduleCardInner)
                        .setBackgroundResource(R.drawable.custom_form)


                }

            }
        }
        with(cardView) {
            val schedule = findViewById<ConstraintLayout>(R.id.scheduleCard)
            schedule.beVisible()

            // Loaded once per bind and shared by every icon below, both as Picasso's error image
            // and as the direct fallback for missing emblems.
            val placeholder: Drawable? =
                this@ImageCardViewSportPresenter.context.resources?.getDrawable(R.drawable.placeholder_channel, null)

            // An empty icon is loaded as null, as Picasso refuses an empty path; null clears the view.
            Picasso.with(this@ImageCardViewSportPresenter.context).load(card?.match_main_channel_icon?.ifEmpty { null })
                .error(placeholder)
                .into(findViewById<ImageView>(R.id.img_channel))

            // A null card or field passes null to setText, which leaves the view empty instead of
            // keeping a recycled card's old text.
            findViewById<TextView>(R.id.txt_match_date).setText(card?.match_date_human)
            findViewById<TextView>(R.id.txt_match_sport).setText(card?.match_sport)
            findViewById<TextView>(R.id.txt_match_league).setText(card?.match_league)
            findViewById<TextView>(R.id.txt_match_country).setText(card?.match_country)
            // Only an exact empty string selects the single-title layout; a null card or null
            // match_home also differs from "" and takes the team branch. For example, binding null
            // shows the team block with blank names and placeholder emblems.
            if (card?.match_home != "") {
                val rightInfo = cardView.findViewById<TextView>(R.id.txt_match_title)
                // The title line and the team block share the card's right side, so each branch
                // shows one and hides the other; both are set explicitly because the view may be
                // recycled from the other case.
                rightInfo.beGone()
                val detailTeams = cardView.findViewById<ConstraintLayout>(R.id.detailRightTeams)
                detailTeams.beVisible()
                val textHome = cardView.findViewById<TextView>(R.id.txt_home_name)
                textHome.setText(card?.match_home)
                val textAway = cardView.findViewById<TextView>(R.id.txt_away_name)
                textAway.setText(card?.match_away)
                // A null or empty emblem skips the load; the previous match's load is cancelled and
                // the icon view shows the placeholder, as a failed load does.
                if (card?.match_home_emblem?.isEmpty() == false) Picasso.with(cardView.context)
                    .load(card?.match_home_emblem).error(placeholder)
                    .into(findViewById<ImageView>(R.id.img_home_icon))
                else {
                    Picasso.with(cardView.context).cancelRequest(findViewById<ImageView>(R.id.img_home_icon))
                    findViewById<ImageView>(R.id.img_home_icon).setImageDrawable(placeholder)
                }
                if (card?.match_away_emblem?.isEmpty() == false) Picasso.with(cardView.context)
                    .load(card?.match_away_emblem).error(placeholder)
                    .into(findViewById<ImageView>(R.id.img_away_icon))
                else {
                    Picasso.with(cardView.context).cancelRequest(findViewById<ImageView>(R.id.img_away_icon))
                    findViewById<ImageView>(R.id.img_away_icon).setImageDrawable(placeholder)
                }
            } else {
                // Events without teams show match_title in place of the home and away rows.
                val rightInfo = cardView.findViewById<TextView>(R.id.txt_match_title)
                rightInfo.beVisible()
                val detailTeams = cardView.findViewById<ConstraintLayout>(R.id.detailRightTeams)
                detailTeams.beGone()
                findViewById<TextView>(R.id.txt_match_title).setText(card?.match_title)
            }
            // The compare is exact and case-sensitive, so only "live" lights the on-air label and
            // highlight; any other value, or null, gets the plain form background. This sets the
            // unfocused look, which the focus listener restores later.
            if (card?.match_status == "live") {
                val txtOnAir = cardView.findViewById<TextView>(R.id.txt_onair)
                txtOnAir.beVisible()
                cardView.findViewById<LinearLayout>(R.id.scheduleCardInner)
                    .setBackgroundResource(R.drawable.custom_button_highlight)
            } else {
                val txtOnAir = cardView.findViewById<TextView>(R.id.txt_onair)
                txtOnAir.beGone()
                cardView.findViewById<LinearLayout>(R.id.scheduleCardInner)
                    .setBackgroundResource(R.drawable.custom_form)
            }
        }
    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {

    }

}
