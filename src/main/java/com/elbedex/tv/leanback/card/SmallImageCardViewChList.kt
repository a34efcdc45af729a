/*
 * Presents a Title as a small channel or category card with a poster, title, synopsis line and
 * optional studio badge. onCreateView builds a transparent card from layout_catchannel and sets a
 * focus listener that does not depend on the bound data. onBindViewHolder stores the Title on the
 * card, fills the text fields, and loads the poster through Picasso with a placeholder fallback.
 * It then shows a bundled badge drawable chosen from a fixed set of studio_img codes, or hides the
 * badge. The class is open, so subclasses can replace any of these bindings.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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

open class SmallImageCardViewChList(mContext: Context) :
    AbstractCardPresenter<BaseCardView>(mContext) {
    /**
     * The construction context; onBindViewHolder reads the placeholder drawable from its
     * resources.
     */
    var mContext: Context = mContext

    override fun onCreateView(): BaseCardView {

        val cardView = BaseCardView(context, null, R.style.MovieCardImageStyle).apply {
            isFocusable = true
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

            addView(LayoutInflater.from(context).inflate(R.layout.layout_catchannel, null))
        }
        // Set once per created view because the focus styling needs no card data, so it stays
        // correct when the view is rebound to another Title.
        cardView.setOnFocusChangeListener { v, hasFocus ->
            val view_cat = v.findViewById<ConstraintLayout>(R.id.view_cat)
            // Focus uses a plain colour while losing focus restores the custom_form drawable, so
            // the unfocused look is a drawable, not a colour.
            if (hasFocus) view_cat.setBackgroundColor(v.resources.getColor(R.color.color_focus))
            else view_cat.setBackgroundResource(R.drawable.custom_form)
        }

        return cardView

    }

    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        val placeholder: Drawable? = mContext.resources?.getDrawable(R.drawable.placeholder_channel, null)

        // Stores the bound Title on the view so code holding only the view can read it back;
        // binding null clears it.
        cardView.tag = card
        with(cardView) {
            // Only the English synopsis and name fields are shown; a null card leaves both text
            // views empty.
            val syn = card?.synopsis_en
            val img = card?.poster
            val title = card?.title_name_en
            findViewById<TextView>(R.id.txt_cat_epg).setText(syn)
            findViewById<TextView>(R.id.txt_ch_name).setText(title)
            // An empty poster is loaded as null, as Picasso refuses an empty path; null clears the view.
            Picasso.with(cardView.context).load(img?.ifEmpty { null }).error(placeholder)
                .into(findViewById<ImageView>(R.id.img_cat))
            // A null or empty studio_img yields false here and hides the badge, so a recycled card
            // does not keep a previous badge.
            if (card?.studio_img?.isNotEmpty() == true) {
                val studio = cardView.findViewById<ImageView>(R.id.img_studio)
                studio.beVisible()

                val image = card?.studio_img
                // Each code is compared exactly and case-sensitively, and the values differ, so at
                // most one load runs. Each one loads the bundled drawable of the matching name
                // into the same badge view. Any other non-empty value shows the badge view without
                // starting a new load.
                if (image == "tv_A") Picasso.with(cardView.context)
                    .load(R.drawable.tv_a)
                    .into(findViewById<ImageView>(R.id.img_studio))
                if (image == "tv_B") Picasso.with(cardView.context)
                    .load(R.drawable.tv_b)
                    .into(findViewById<ImageView>(R.id.img_studio))
                if (image == "tv_Tb") Picasso.with(cardView.context)
                    .load(R.drawable.tv_tb)
                    .into(findViewById<ImageView>(R.id.img_studio))
                if (image == "tv_Ti_0") Picasso.with(cardView.context)
                    .load(R.drawable.tv_ti_0)
                    .into(findViewById<ImageView>(R.id.img_studio))
                if (image == "tv_Ti_1") Picasso.with(cardView.context)
                    .load(R.drawable.tv_ti_1)
                    .into(findViewById<ImageView>(R.id.img_studio))
                if (image == "tv_Ti_2") Picasso.with(cardView.context)
                    .load(R.drawable.tv_ti_2)
                    .into(findViewById<ImageView>(R.id.img_studio))
                if (image == "tv_FHD") Picasso.with(cardView.context)
                    .load(R.drawable.tv_fhd)
                    .into(findViewById<ImageView>(R.id.img_studio))
            } else {
                // No badge code, so the badge view is hidden.
                val studio = cardView.findViewById<ImageView>(R.id.img_studio)
                studio.beGone()
            }


        }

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

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {

    }

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {

    }
}
