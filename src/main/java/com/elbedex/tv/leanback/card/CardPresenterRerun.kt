/*
 * Builds a focusable card, styled with MovieCardImageStyle, around the tv_rerunlist layout. It
 * fills the card's two text views from a Movie item with the movie's title and its English
 * synopsis.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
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
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter

@Suppress("DEPRECATION")
class CardPresenterRerun(mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {
    override fun onCreateView(): BaseCardView {
        val cardView: BaseCardView = BaseCardView(context, null, R.style.MovieCardImageStyle)
        // Unlike the interest card, this card can take D-pad focus itself.
        cardView.isFocusable = true

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so layout_* attributes on the layout's root are dropped
        // before it is added to the card.
        val add = inflater.inflate(R.layout.tv_rerunlist, null)
        cardView.addView(add)

        return cardView
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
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

    /**
     * Both text views are looked up again on every bind, since nothing caches them between binds.
     * A null card sets null text, which a TextView shows as empty.
     */
    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {

        val titleName = cardView.findViewById<TextView>(R.id.title_name)
        val nameSym = cardView.findViewById<TextView>(R.id.name_sym)

        titleName.text = card?.title
        // Uses synopsis_en, while the interest card shows synopsis_th.
        nameSym.text = card?.synopsis_en

    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {

    }
}
