/*
 * Builds leanback cards from the custom image card layout and fills them for several item types.
 * onCreateView wraps the inflated layout in a focusable BaseCardView that dims its content when
 * focus leaves. The bind methods then fill that same layout for the item type, switching between
 * the movieList section and the materialCardView section. Title binding fills the poster,
 * localized title, year, country, dub and sub tags, studio badge and resume progress. Search
 * binding fills a resized poster, the English title and an exclusive badge, while subcat binding
 * only switches sections.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseCardView
import com.bumptech.glide.Glide
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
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

class ImageCardViewPresenterV2 constructor(mContext: Context) :
    AbstractCardPresenter<BaseCardView>(mContext) {
    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(context, null, R.style.MovieCardImageStyle)
        cardView.isFocusable = true
        val inflater = LayoutInflater.from(context)
        // The inflated layout supplies the views that every bind method later finds by id on the
        // card.
        cardView.addView(inflater.inflate(R.layout.image_cardview_custom, null))
        // Dim the card content when it loses focus
        cardView.setOnFocusChangeListener { v, hasFocus ->
            val viewMovies = v.findViewById<ConstraintLayout>(R.id.view_Movies)
            // A focused card is drawn at full opacity (1.0) and an unfocused one at 0.6, so only
            // the selected card stands out in a row.
            if (hasFocus) viewMovies.setAlpha(1.0f) else viewMovies.setAlpha(0.6f)
        }
        return cardView
    }



    /**
     * Views are recycled, so the showMore/movList and materialCardView/movieList switches run on
     * every bind to undo whatever mode the card last showed.
     */
    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        cardView.findViewById<CardView>(R.id.showMore).beGone()
        cardView.findViewById<CardView>(R.id.movList).beVisible()
        cardView.findViewById<CardView>(R.id.materialCardView).beGone()
        cardView.findViewById<LinearLayout>(R.id.movieList).beVisible()
        // This placeholder is Picasso's error image, and is shown without a request when the
        // poster is null or empty.
        val defaultImage = context.resources?.getDrawable( R.drawable.placeholder_poster, null)
        // Null and empty poster strings both take the else branch, so Picasso only receives a
        // non-empty URL.
        if (card?.poster != null && card?.poster != ""){
            Picasso.with(context).load(card?.poster).error(  defaultImage).into(cardView.findViewById<ImageView>(R.id.image_poster))
        }else{
            // Cancelling first stops a request started in an earlier bind of this recycled view
            // from completing later and replacing the placeholder.
            Picasso.with(context).cancelRequest(cardView.findViewById<ImageView>(R.id.image_poster))
            cardView.findViewById<ImageView>(R.id.image_poster).setImageDrawable(defaultImage)
        }
        // Only an exact "th" locale selects the Thai title, and any other value uses the English
        // title.
        if (MenuActivity.myLanguageLocale == "th" ){
            cardView.findViewById<TextView>(R.id.title_name).text =  card?.title_name_th
        }else{
            cardView.findViewById<TextView>(R.id.title_name).text =  card?.title_name_en
        }
        cardView.findViewById<TextView>(R.id.title_sub_title).text =  card?.year.toString()

        if (card?.country != "" ){
            cardView.findViewById<TextView>(R.id.country).beVisible()
            cardView.findViewById<TextView>(R.id.country).text = card?.country
        }else{
            cardView.findViewById<TextView>(R.id.country).beGone()
        }
        // A tag is shown only when its flag equals 1. Any other value, or a null card, hides it so
        // a recycled card does not keep an old tag.
        if (card != null && card.thai_dub == 1 ){
            cardView.findViewById<TextView>(R.id.tag_thaidub).beVisible()
        }else{
            cardView.findViewById<TextView>(R.id.tag_thaidub).beGone()
        }
        if (card != null && card.thai_sub == 1 ){
            cardView.findViewById<TextView>(R.id.tag_thaisub).beVisible()
        }else{
            cardView.findViewById<TextView>(R.id.tag_thaisub).beGone()
        }
        // A null card makes this value null, so isNullOrEmpty is true and the studio image is
        // hidden.
        if (!card?.studio_img.isNullOrEmpty() ){
            cardView.findViewById<ImageView>(R.id.imageStudio).beVisible()
            // The string comparisons are exact and case-sensitive. The known names are all
            // different, so at most one branch loads a bundled drawable into the studio image.
            if (card?.studio_img == "apple"){
                Picasso.with(cardView.context).load(R.drawable.apple) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "disney"){
                Picasso.with(cardView.context).load(R.drawable.disney) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "hbo"){
                Picasso.with(cardView.context).load(R.drawable.hbo) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "iq"){
                Picasso.with(cardView.context).load(R.drawable.iq) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "netflix"){
                Picasso.with(cardView.context).load(R.drawable.netflix).into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "prime"){
                Picasso.with(cardView.context).load(R.drawable.prime).into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "viu"){
                Picasso.with(cardView.context).load(R.drawable.viu).into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "wetv"){
                Picasso.with(cardView.context).load(R.drawable.wetv) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "tv_A"){
                Picasso.with(cardView.context).load(R.drawable.tv_a) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "tv_B"){
                Picasso.with(cardView.context).load(R.drawable.tv_b) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "tv_Tb"){
                Picasso.with(cardView.context).load(R.drawable.tv_tb) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "tv_Ti_0"){
                Picasso.with(cardView.context).load(R.drawable.tv_ti_0) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "tv_Ti_1"){
                Picasso.with(cardView.context).load(R.drawable.tv_ti_1) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "tv_Ti_2"){
                Picasso.with(cardView.context).load(R.drawable.tv_ti_2) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
            if (card?.studio_img == "tv_FHD"){
                Picasso.with(cardView.context).load(R.drawable.tv_fhd) .into(cardView.findViewById<ImageView>(R.id.imageStudio))
            }
        }else{
            cardView.findViewById<ImageView>(R.id.imageStudio).beGone()
        }

        // Only cards whose cat_type is "resume" can show the resume text and progress bar. All
        // other cards hide both so a recycled view does not keep them.
        if (card != null && card.cat_type == "resume" ){
          Log.d("resumeSeason",card.resume_season.toString())
            // A season of 0 hides the resume text. In the English branch, title "X" with season 2
            // and episode 5 becomes "X S2 E5".
            if (card.resume_season != 0){
                cardView.findViewById<TextView>(R.id.txtResume).beVisible()
                // The Thai branch puts the Thai title and Thai season and episode labels around
                // the same two numbers.
                if (MenuActivity.myLanguageLocale == "th" ){
                    cardView.findViewById<TextView>(R.id.txtResume).text =  card?.title_name_th + " ซีซันที่:"+ card?.resume_season + " ตอนที่:"+ card?.resume_episode
                }else{
                    cardView.findViewById<TextView>(R.id.txtResume).text =  card?.title_name_en + " S"+ card?.resume_season + " E"+ card?.resume_episode
                }
            }else{
                cardView.findViewById<TextView>(R.id.txtResume).beGone()
            }
            // A percentage of 0 hides the bar instead of showing an empty one.
            if (card.percentage_watched != 0){
                cardView.findViewById<SeekBar>(R.id.barProgress).beVisible()
                // With max set to 100, percentage_watched becomes the progress directly: 45 fills
                // 45 percent of the bar.
                cardView.findViewById<SeekBar>(R.id.barProgress).max = 100
                cardView.findViewById<SeekBar>(R.id.barProgress).progress = card.percentage_watched
            }else{
                cardView.findViewById<SeekBar>(R.id.barProgress).beGone()
            }
        }else{
            cardView.findViewById<TextView>(R.id.txtResume).beGone()
            cardView.findViewById<SeekBar>(R.id.barProgress).beGone()
        }
    }

    override fun onBindViewHolderTV(card: ChannelTv?, cardView: BaseCardView) {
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

    override fun onBindViewHolderSearch(card: ResultSearch?, cardView: BaseCardView) {
        // Search results always use the movieList section, so the subcat section is hidden here.
        cardView.findViewById<CardView>(R.id.materialCardView).beGone()
        cardView.findViewById<LinearLayout>(R.id.movieList).beVisible()
        // Search cards fall back to the launcher foreground drawable instead of the poster
        // placeholder used for titles.
        val defaultImage = context.resources?.getDrawable( R.drawable.ic_launcher_foreground, null)
        if (!card?.poster.isNullOrEmpty()){
            // The poster is resized to 150 by 180 dp, converted to pixels by Utils for the current
            // context, before it is placed in the image view.
            Picasso.with(context).load(card?.poster)
                .resize(Utils().convertDpToPixel(context,150), Utils().convertDpToPixel(context,180))
                .error(defaultImage)
                 .into(cardView.findViewById<ImageView>(R.id.image_poster))
        }else{
            // As with titles, the pending request is cancelled before the fallback is set, so a
            // late load from a recycled bind cannot replace it.
            Picasso.with(context).cancelRequest(cardView.findViewById<ImageView>(R.id.image_poster))
            cardView.findViewById<ImageView>(R.id.image_poster).setImageDrawable(defaultImage)
        }
        // Search cards show the English title whatever the app locale is.
        cardView.findViewById<TextView>(R.id.title_name).text =  card?.title_name_en

        // A non-empty exclusive_tag shows the badge, and the bundled exclusive_live drawable is
        // loaded into it with Glide.
        if ( card?.exclusive_tag != ""){
            cardView.findViewById<ImageView>(R.id.imageExclusive).beVisible()
            Glide.with(context).load(R.drawable.exclusive_live).into(cardView.findViewById<ImageView>(R.id.imageExclusive))
        }else {
            cardView.findViewById<ImageView>(R.id.imageExclusive).beGone()
        }

    }

    override fun onBindViewHolderBanner(card: DataBanner?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSubcat(card: Subcat?, cardView: BaseCardView) {
        // Subcat cards show only the materialCardView section and hide the movie details. Nothing
        // from the card's data is bound here.
        cardView.findViewById<CardView>(R.id.materialCardView).beVisible()
        cardView.findViewById<LinearLayout>(R.id.movieList).beGone()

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
