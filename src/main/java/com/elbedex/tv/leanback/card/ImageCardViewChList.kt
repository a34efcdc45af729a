/*
 * Presents live TV channels as cards. onCreateView wraps the tv_chlist layout in a focusable
 * BaseCardView, and onBindViewHolderTV fills that layout's views from a ChannelTv. The bind writes
 * the channel name and icon. It then describes the channel's first program with its title, a
 * start–end time line and a SeekBar showing its progress. Each TV bind sets the name, both detail
 * texts and the progress, so a reused card view keeps none of these from the channel it showed
 * before. Bindings for Title and for studios leave the view as it is.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.SeekBar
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
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter

class ImageCardViewChList(mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {
    var mContext = mContext


    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(context, null, R.style.MovieCardImageStyle)
        cardView.setFocusable(true)
        // Inflated with no parent, so the root's layout_ attributes in tv_chlist are not applied;
        // the view takes default layout params from the card when it is added.
        val inflate = LayoutInflater.from(context).inflate(R.layout.tv_chlist, null)
        cardView.addView(inflate)
        return cardView
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        val res: Resources? = mContext.resources
        val defaultImage: Drawable? = res?.getDrawable(R.drawable.ic_launcher_foreground, null)
        // Keeps the bound channel on the view so that code holding only the view can read it back
        // with getTag.
        cardView.setTag(card)


        cardView.findViewById<TextView>(R.id.channel_name).text = card?.channel_name_en
        // If loading channel_icon fails, Glide puts defaultImage into imvTvex instead.
        Glide.with(cardView.context).load(card?.channel_icon).error(defaultImage)
                .into(cardView.findViewById<ImageView>(R.id.imvTvex))
        // Only programs[0] is shown. An empty or missing programs list gives null for each of
        // its fields.
        val programTitle = card?.programs?.getOrNull(0)?.title

        val timeStart = card?.programs?.getOrNull(0)?.start_time
        val timeEnd = card?.programs?.getOrNull(0)?.end_time
        // Padded with a space at each end, so start 10:00 and end 11:30 give " 10:00 - 11:30 ".
        val time = " " + timeStart + " - " + timeEnd + " "
        val curen = card?.programs?.getOrNull(0)?.progress

        // With no start_time only the title is set; time_detail and barProgress are emptied so they
        // do not keep what they last showed.
        if (timeStart == null) {
            cardView.findViewById<TextView>(R.id.text_detail).text = programTitle
            cardView.findViewById<TextView>(R.id.time_detail).text = ""
            cardView.findViewById<SeekBar>(R.id.barProgress).progress = 0
        } else {
            cardView.findViewById<TextView>(R.id.text_detail).text = programTitle
            cardView.findViewById<TextView>(R.id.time_detail).text = time
            // With max 100, progress is read as a percentage: a progress of 40 fills 40% of the
            // bar, and ProgressBar clamps values outside 0..100.
            cardView.findViewById<SeekBar>(R.id.barProgress).max = 100

            // A program with no progress value shows an empty bar rather than the value a previous
            // channel left on this view.
            if (curen != null) {
                cardView.findViewById<SeekBar>(R.id.barProgress).progress = curen
            } else {
                cardView.findViewById<SeekBar>(R.id.barProgress).progress = 0
            }
        }


    }


    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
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
