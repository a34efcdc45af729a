/*
 * Builds a focusable card, styled with MovieCardImageStyle, around the ep_cardview_custom layout
 * and binds episode ContentItems to it. Binding loads the thumbnail with Glide. When there is no
 * thumbnail it clears any earlier request and shows the launcher drawable instead. It then writes
 * an "Episode:" line built from the episode field and the content name.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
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

@Suppress("DEPRECATION")
class EpCardViewPresenter(mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {

    override fun onCreateView(): BaseCardView {
        val cardView: BaseCardView = BaseCardView(context, null, R.style.MovieCardImageStyle)
        // Focusable, so the card itself can take D-pad focus.
        cardView.isFocusable = true

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so layout_* attributes on the layout's root are dropped
        // before it is added to the card.
        val add = inflater.inflate(R.layout.ep_cardview_custom, null)
        cardView.addView(add)

        return cardView
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        val imgPoster = cardView.findViewById<ImageView>(R.id.image_poster)

        val titleName = cardView.findViewById<TextView>(R.id.title_name)


        // Read ahead of the thumbnail branch but used only in the title line.
        val name = card?.content_name
        // Shown when the thumbnail load fails or there is no thumbnail, not while it loads.
        val placeholder = context.resources?.getDrawable(R.drawable.ic_launcher_foreground, null)
        // No request is made for a null thumb; the previous item's load is cleared and the
        // placeholder shown instead.
        if (card?.content_thumb != null) {
            Glide.with(context)
                .load(card.content_thumb)
                .error(placeholder)
                .into(imgPoster)
        } else {
            // Card views are reused, so clearing cancels any load still running for the previous
            // item. Without it, that load could finish into this image view and overwrite the
            // placeholder.
            Glide.with(context).clear(imgPoster)
            imgPoster.setImageDrawable(placeholder)
        }

        // Null parts print as "null" in the Kotlin template. Episode 3 named "Pilot" gives
        // "Episode: 3 Pilot", and a null card gives "Episode: null null".
        titleName.text = "Episode: ${card?.content_episode} $name"


    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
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
