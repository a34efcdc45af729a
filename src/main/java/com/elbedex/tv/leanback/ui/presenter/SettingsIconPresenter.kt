/*
 * Builds and fills Leanback cards for settings entries. onCreateView makes a focusable
 * BaseCardView holding the inflated custom card layout, and onBindViewHolderSetting fills that
 * layout from a Setting whose title packs a display name and a drawable name separated by a comma.
 * The drawable is found by name at bind time, so renaming a drawable resource changes what the
 * card shows without any compile error.
 */
package com.elbedex.tv.leanback.ui.presenter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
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

/**
 * Presenter whose settings binder fills the image and the title of cardview_custom; the other card
 * types are routed through the same base class.
 */
class SettingsIconPresenter(context: Context) : AbstractCardPresenter<BaseCardView>(context) {

    /**
     * The layout is inflated without a parent and then added as the card's child, so its views are
     * found later through cardView.findViewById; isFocusable lets D-pad navigation select the
     * card.
     */
    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(context, null, R.style.MovieCardImageStyle)
        cardView.isFocusable = true
        cardView.addView(LayoutInflater.from(context).inflate(R.layout.cardview_custom, null))
        return cardView
    }
    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }
    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }
    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }
    /**
     * Needs a non-null card with a non-null title containing at least one comma, or the !! or
     * result[1] throws before anything is bound.
     */
    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
        context.resources?.getDrawable(R.drawable.ic_launcher_foreground, null)

        // The title holds "<name>,<drawable name>"
        val result: List<String> = card?.title!!.split(",")

        // split cuts at every comma: "Audio,ic_audio" gives ["Audio", "ic_audio"], and "A,b,c"
        // gives three parts, of which only the first two are used.
        val titleName = result[0]
        val logoName = result[1]

        try {
            // getIdentifier looks the name up among this app's drawables and returns 0 when no
            // drawable has that name.
            val drawableLogo = context.resources.getIdentifier(logoName, "drawable", context.packageName)
            if(logoName != null) {
                cardView.findViewById<ImageView>(R.id.image_poster).setImageResource(drawableLogo)
            }
        } catch (e : Exception){
            // A failed lookup is only logged, and the title below is still set.
            Log.e("AbstractCardPresenter", e.toString())
        }


        // The text is set after the image block, so the name shows even when the logo could not be
        // set.
        cardView.findViewById<TextView>(R.id.title_name).text = titleName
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
