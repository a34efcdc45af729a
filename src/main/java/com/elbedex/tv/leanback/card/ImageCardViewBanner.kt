/*
 * Supplies banner cards for Leanback rows. onCreateView builds a focusable BaseCardView styled
 * with DefaultCardImageStyle2 and puts the inflated tv_rerunlist layout inside it. The bind
 * callbacks then fill that view for each item type. The banner callback branches only on whether
 * img_url is present: a banner without one has beGone called on its card. The studios callback
 * returns without touching the view.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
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
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter

class ImageCardViewBanner(mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {
    var mContext = mContext

    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(context, null, R.style.DefaultCardImageStyle2)
        // Focusable so that D-pad navigation can land on the card, since a Leanback row moves its
        // selection by focus.
        cardView.setFocusable(true)
        // Passing cardView as parent with attachToRoot false makes the inflater apply the layout
        // root's layout_ attributes for this parent without attaching it. The addView on the next
        // line does the attaching, so the layout is added exactly once.
        val inflate = LayoutInflater.from(context).inflate(R.layout.tv_rerunlist, cardView, false)
        cardView.addView(inflate)
        return cardView
    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }


    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        // A null card and a card with a null img_url both go to the else branch.
        if (card?.img_url != null) {
            val res: Resources? = context.getResources()
            val defaultImage: Drawable? =
                    res?.getDrawable(R.drawable.ic_launcher_foreground, null)
        } else {
            // Called on the card view itself, not on a child, so it applies to the whole banner
            // tile.
            cardView.beGone()
        }

    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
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
