/*
 * Presents a home hero slide as a Leanback card. onCreateView builds a focusable BaseCardView
 * around layout_home_head, and two binders fill it from either a Title or a DataHome slide. Both
 * binders read the saved language, show Thai text when it contains "th" and English otherwise,
 * label the item as movie or series, and load the hero image through Picasso. Both also wire the
 * play area to open DetailViewActivity with TITLE_ID_KEY and TYPE extras under request code 1. The
 * DataHome binder also fills the year, the country, the dub and subtitle tags, and a studio logo.
 */
package com.elbedex.tv.leanback.adapter.slider

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseCardView

import com.bumptech.glide.request.transition.ViewPropertyTransition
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
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter
import com.squareup.picasso.Picasso

import java.util.Locale

/**
 * The context given to AbstractCardPresenter is read back through context and getContext(). The
 * play click casts it to Activity, so the presenter must be built with an Activity context.
 */
class HomeSlider(mContext: Context) : AbstractCardPresenter<BaseCardView>(mContext) {

    override fun onCreateView(): BaseCardView {
        val cardView = BaseCardView(context, null)
        // The card itself takes D-pad focus. Without this the focus listener below never fires and
        // the play area stays at its layout alpha.
        cardView.isFocusable = true
        cardView.addView(
            LayoutInflater.from(context).inflate(
                R.layout.layout_home_head,
                null
            )
        )
        // Focus is shown only through the play area's alpha: 1 when the card is focused and 0.6
        // otherwise. The play view is looked up again on every focus change.
        cardView.setOnFocusChangeListener { v, hasFocus ->
            val play = v.findViewById<ConstraintLayout>(R.id.play)
            if (hasFocus) {
                play.alpha = 1f
            } else {
                play.alpha = 0.6f
            }

        }
        return cardView
    }

    override fun onBindViewHolderSetting(card: Setting?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderEp(card: ContentItem?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    /**
     * Binds a Title. With a null card the text fields become null, but title_type is dereferenced
     * with !! below, so the Title must carry a non-null type.
     */
    override fun onBindViewHolder(card: Title?, cardView: BaseCardView) {
        val headslider = cardView.findViewById<TextView>(R.id.txtheadslider)
        val hero_image = cardView.findViewById<ImageView>(R.id.imvheadslider)
        val play = cardView.findViewById<ConstraintLayout>(R.id.play)
        val type_txt = cardView.findViewById<TextView>(R.id.type_txt)
        val title_name_en = card?.title_name_en
        val title_name_th = card?.title_name_th
        val title_type = card?.title_type
        val image = card?.hero_image
        // The language is read from the Setting_Lang preferences on every bind, so a change to
        // My_Lang affects every card bound after it.
        var language =context.getSharedPreferences("Setting_Lang", Context.MODE_PRIVATE)
            .getString("My_Lang", null)
        // fall back to the system language when none is saved
        if (language.isNullOrEmpty()) {
            language = Locale.getDefault().language
        }

        // This is a substring test, not equality: "th" or "th-TH" selects Thai, while "en" or "zh"
        // selects English.
        if (language!!.contains("th")){
            headslider.text = title_name_th
        }else{
            headslider.text = title_name_en
        }
        val animator = ViewPropertyTransition.Animator {
            it.alpha = 0f
            ObjectAnimator.ofFloat(it, "alpha", 0f, 1f)
                .setDuration(1000)
                .start()
        }
        // Case-sensitive substring check: "movie" or "movie_hd" gets the movie label, while
        // "Movie", "series" or any other value gets the series label.
        if (title_type!!.contains("movie")) {
            type_txt.setText(getContext()!!.getString(R.string.movie_type))
        } else {
            type_txt.setText( getContext()!!.getString(R.string.series_type))
        }
        // The hero image loads asynchronously, and wallpaper_sample shows until it arrives.
        Picasso.with(context)
            .load(image).placeholder(R.drawable.wallpaper_sample)
            .into(hero_image)
       // The click listener is replaced on each bind, so a recycled card opens the title it
       // currently shows, using the card captured at this bind.
       play.setOnClickListener { view ->
           val t_id = card?.title_id
           val intent = Intent(view.getContext(), DetailViewActivity::class.java)
           // title_id is passed as is, so it may be null, and TYPE carries the raw title_type.
           intent.putExtra("TITLE_ID_KEY", t_id)
           intent.putExtra("TYPE",  card?.title_type)

           println(t_id)
           (context as Activity).startActivityForResult(intent, 1)
       }

    }
    /**
     * Binds a DataHome slide. It fills the same text, type label and hero image as the Title
     * binder, plus a description, year, country, dub and subtitle tags and a studio logo.
     */
    override fun onBindViewHolderSlider(card: DataHome?, cardView: BaseCardView) {
        val headslider = cardView.findViewById<TextView>(R.id.txtheadslider)
        val headdes = cardView.findViewById<TextView>(R.id.txtheaddesc)
        val hero_image = cardView.findViewById<ImageView>(R.id.imvheadslider)
        val play = cardView.findViewById<ConstraintLayout>(R.id.play)
        val type_txt = cardView.findViewById<TextView>(R.id.type_txt)
        val sub_title = cardView.findViewById<TextView>(R.id.slider_sub_title)
        val country = cardView.findViewById<TextView>(R.id.slider_country)
        val tag_thaidub = cardView.findViewById<TextView>(R.id.slider_tag_thaidub)
        val tag_thaisub = cardView.findViewById<TextView>(R.id.slider_tag_thaisub)
        val imageStudio = cardView.findViewById<ImageView>(R.id.slider_imageStudio)


        var slider_image = card?.slider_image
        var slider_title_en = card?.slider_title_en
        var slider_title_th = card?.slider_title_th
        var slider_cat_type = card?.slider_cat_type
        var type = card?.slider_cat_type
        val slider_blurb_en = card?.slider_blurb_en
        val slider_blurb_th = card?.slider_blurb_th
        var language =context.getSharedPreferences("Setting_Lang", Context.MODE_PRIVATE)
            .getString("My_Lang", null)
        // fall back to the system language when none is saved
        if (language.isNullOrEmpty()) {
            language = Locale.getDefault().language
        }
        // Logs the resolved language at error level on every bind.
        Log.e("language",language!!)
        if (language!!.contains("th")){
            headslider.text = slider_title_th
            headdes.text = slider_blurb_th
        }else{
            headslider.text = slider_title_en
            headdes.text = slider_blurb_en
        }

        val animator = ViewPropertyTransition.Animator {
            it.alpha = 0f
            val fadeIn = ObjectAnimator.ofFloat(it, "alpha", 0f, 1f)
            fadeIn.setDuration(200)
            fadeIn.start()
        }
        // Same rule as in the Title binder, applied to slider_cat_type, which must be non-null
        // here.
        if (slider_cat_type!!.contains("movie")) {
            type_txt.setText(getContext()!!.getString(R.string.movie_type))
        }
        else {
            type_txt.setText( getContext()!!.getString(R.string.series_type))
        }
        // The year becomes text through toString, so a null year or a null card shows the literal
        // text "null".
        sub_title.setText(card?.title_year.toString())
        // Only an empty string hides the country. A null passes this check, and setText(null)
        // leaves the view visible but blank.
        if(card?.title_country != ""){
             country.beVisible()
             country.setText(card?.title_country)
        }else{
           country.beGone()
        }
        // A tag shows when its flag equals 1 and is hidden otherwise.
        if(card?.title_thai_dub == 1){
            tag_thaidub.beVisible()
        }else{
            tag_thaidub.beGone()
        }
        if(card?.title_thai_sub == 1){
            tag_thaisub.beVisible()
        }else{
            tag_thaisub.beGone()
        }
        // A null key also differs from "", so it enters this branch. Keys are matched exactly and
        // case-sensitively. For an unknown key the view is made visible, but no new drawable is
        // loaded into it. An empty key hides the view.
        if(card?.title_studio_img != ""){
            val field = card?.title_studio_img
            imageStudio.beVisible()
            // Each key has its own independent if. Because every check is an equality test, at
            // most one of them loads a logo per bind.
            if(field == "apple"){
                Picasso.with(getContext())
                    .load(R.drawable.apple)
                    .into(imageStudio)
            }
            if(field == "disney"){
                Picasso.with(getContext())
                    .load(R.drawable.disney)
                    .into(imageStudio)
            }
            if(field == "hbo"){
                Picasso.with(getContext())
                    .load(R.drawable.hbo)
                    .into(imageStudio)
            }
            if(field == "iq"){
                Picasso.with(getContext())
                    .load(R.drawable.iq)
                    .into(imageStudio)
            }
            if(field == "netflix"){
                Picasso.with(getContext())
                    .load(R.drawable.netflix)
                    .into(imageStudio)
            }
            if(field == "prime"){
                Picasso.with(getContext())
                    .load(R.drawable.prime)
                    .into(imageStudio)
            }
            if(field == "viu"){
                Picasso.with(getContext())
                    .load(R.drawable.viu)
                    .into(imageStudio)
            }
            if(field == "wetv"){
                Picasso.with(getContext())
                    .load(R.drawable.wetv)
                    .into(imageStudio)
            }
            // TV keys are matched in their mixed case and mapped to lowercase drawables. For
            // example "tv_Ti_0" loads tv_ti_0, while "tv_ti_0" matches no key.
            if(field == "tv_A"){
                Picasso.with(getContext())
                    .load(R.drawable.tv_a)
                    .into(imageStudio)
            }
            if(field == "tv_B"){
                Picasso.with(getContext())
                    .load(R.drawable.tv_b)
                    .into(imageStudio)
            }
            if(field == "tv_Tb"){
                Picasso.with(getContext())
                    .load(R.drawable.tv_tb)
                    .into(imageStudio)
            }
            if(field == "tv_Ti_0"){
                Picasso.with(getContext())
                    .load(R.drawable.tv_ti_0)
                    .into(imageStudio)
            }
            if(field == "tv_Ti_1"){
                Picasso.with(getContext())
                    .load(R.drawable.tv_ti_1)
                    .into(imageStudio)
            }
            if(field == "tv_Ti_2"){
                Picasso.with(getContext())
                    .load(R.drawable.tv_ti_2)
                    .into(imageStudio)
            }



        }else{
            imageStudio.beGone()
        }

        // The slide image loads asynchronously, with placeholder_bg shown until it finishes; this
        // is a different placeholder from the one the Title binder uses.
        Picasso.with(context)
            .load(slider_image).placeholder(R.drawable.placeholder_bg)
            .into(hero_image)

        // A null slider_embed_title_id is sent as the string "null". TYPE carries the raw
        // slider_cat_type. The request code is 1, the same as in the Title binder.
        play.setOnClickListener { view ->
            val t_id = card?.slider_embed_title_id.toString()
            // The intent is built from the clicked view's context, but it is started through the
            // presenter's context cast to Activity.
            val intent = Intent(view.getContext(), DetailViewActivity::class.java)
            intent.putExtra("TITLE_ID_KEY", t_id)
            // type was captured at bind time from slider_cat_type, so TYPE carries that raw value.
            intent.putExtra("TYPE", type)

            println(t_id)
            (context as Activity).startActivityForResult(intent, 1)
        }


    }



    override fun onBindViewHolderMovie(card: Movie?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolderSport(card: DataLiveTv?, cardView: BaseCardView) {
        TODO("Not yet implemented")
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

    override fun onBindViewHolderStudios(card: DataStudios?, cardView: BaseCardView) {
        TODO("Not yet implemented")
    }
}
