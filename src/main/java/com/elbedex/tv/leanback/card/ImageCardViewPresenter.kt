/*
 * Builds Leanback ImageCardView cards for channels, titles and the Show More tile. The presenter
 * hands its superclass a ContextThemeWrapper of cardThemeResId, while mContext keeps the unwrapped
 * context for colours and drawables. onCreateView sets the focus behaviour once per view: a focus
 * change swaps the info_field background between colorPrimaryLight and default_background and
 * resets the title and content layout. The bind callbacks then set the title, content text, image
 * visibility and a Glide image load. Because the Show More bind hides the main image, the channel
 * and title binds show it again before loading.
 */
package com.elbedex.tv.leanback.card

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.ImageCardView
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
import com.elbedex.tv.leanback.ui.presenter.AbstractCardPresenter

class ImageCardViewPresenter(mContext: Context, cardThemeResId: Int) : AbstractCardPresenter<ImageCardView>(ContextThemeWrapper(mContext, cardThemeResId)) {

  /**
   * Holds the context exactly as passed in, without the cardThemeResId wrapper given to the
   * superclass.
   */
  var mContext = mContext

  override fun onCreateView(): ImageCardView {

    val cardView = ImageCardView(context)
    // The listener below captures this reference, so on every focus change it recolours this
    // card's own info area.
    val lay = cardView.findViewById<RelativeLayout>(R.id.info_field)

    lay.setBackgroundColor(mContext.resources.getColor(R.color.default_background))

    cardView.isFocusable = true
    cardView.isFocusableInTouchMode = true
    // Set once per created view, so it stays in force across every later rebind of that view.
    cardView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
      val mContentView = v.findViewById<TextView>(R.id.content_text)
      val title = v.findViewById<TextView>(R.id.title_text)
      // Both branches below end by calling beGone on the content text, so any focus change leaves
      // it hidden.
      mContentView.beVisible()

      if (hasFocus) {
        title.maxLines = 2
        // New wrap_content params carry no rules, which drops any positioning the card layout had
        // given the title.
        title.layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

        var lparams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        // Keeps the content text below the title and on the end edge, matching the params the
        // Title bind sets.
        lparams.addRule(RelativeLayout.BELOW, R.id.title_text)
        lparams.addRule(RelativeLayout.ALIGN_PARENT_END)
        mContentView.layoutParams = lparams
        mContentView.maxLines = 1
        mContentView.beGone()

        // A focused card gets colorPrimaryLight behind its text; losing focus restores
        // default_background, the colour set at creation.
        lay.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimaryLight))

      } else {
        title.maxLines = 2
        title.layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

        var lparams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        mContentView.maxLines = 1
        lparams.addRule(RelativeLayout.BELOW, R.id.title_text)
        lparams.addRule(RelativeLayout.ALIGN_PARENT_END)
        mContentView.layoutParams = lparams
        mContentView.beGone()

        lay.setBackgroundColor(mContext.resources.getColor(R.color.default_background))

      }
    }

    return cardView
  }

  override fun onBindViewHolderTV(card: ChannelTv?, cardView: ImageCardView) {

    val res: Resources? = mContext.resources
    val defaultImage: Drawable? = res?.getDrawable(R.drawable.ic_launcher_foreground, null)
    // These values are in pixels, giving every channel card the same 320 x 220 image area whatever
    // the icon size.
    cardView.setMainImageDimensions(320, 220)
    // Pins the image to the card's top-left corner, and shows it again after a Show More tile.
    cardView.mainImageView.beVisible()
    cardView.mainImageView.setX(0f)
    cardView.mainImageView.setY(0f)
    cardView.isClickable = true
    cardView.tag = card
    cardView.titleText = card?.channel_name_en
    val mContentView = cardView.findViewById<TextView>(R.id.content_text)
    // Channel cards show no content text: it is placed below the title and then gone.
    var lparams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    lparams.addRule(RelativeLayout.BELOW, R.id.title_text)
    mContentView.layoutParams = lparams
    mContentView.beGone()

    Glide.with(cardView.context)
            .load(card?.channel_icon)
            .error(defaultImage)
            .fitCenter()
            .centerCrop()
            .into(cardView.mainImageView)


  }

  override fun onBindViewHolderEp(card: ContentItem?, cardView: ImageCardView) {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolderSport(card: DataLiveTv?, cardView: ImageCardView) {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolder(card: Title?, cardView: ImageCardView) {
    val res: Resources? = mContext.resources
    val defaultImage: Drawable? = res?.getDrawable(R.drawable.ic_launcher_foreground, null)
    cardView.isClickable = true

    // Fresh params on each bind, so the title does not keep layout set by an earlier binding of
    // this view.
    var params = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    cardView.setTag(card)
    cardView.findViewById<TextView>(R.id.title_text).layoutParams = params

    val mContentView = cardView.findViewById<TextView>(R.id.content_text)
    var lparams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    lparams.addRule(RelativeLayout.BELOW, R.id.title_text)
    lparams.addRule(RelativeLayout.ALIGN_PARENT_END)
    mContentView.layoutParams = lparams
    // Title cards are the ones that show content text, here the country, until a focus change
    // calls beGone on it.
    mContentView.beVisible()
    cardView.titleText = card?.title_name_en
    cardView.contentText = card?.country

    // Shown again in case this card last held the Show More tile, which hides it.
    cardView.mainImageView.beVisible()
    Glide.with(cardView.context)
            .load(card?.thumb_title)
            .error(defaultImage)
            .into(cardView.mainImageView)
  }

  override fun onBindViewHolderSubcat(card: Subcat?, cardView: ImageCardView) {
    // Only the title and the image are changed; the content text keeps whatever the previous bind
    // of this view set.
    cardView.titleText = "Show More"

    val mainImageView = cardView.mainImageView
    mainImageView.beGone()
  }

  override fun onBindViewHolderBanner(card: DataBanner?, cardView: ImageCardView) {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolderMovie(card: Movie?, cardView: ImageCardView) {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolderSlider(card: DataHome?, cardView: ImageCardView) {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolderSetting(card: Setting?, cardView: ImageCardView) {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolderSearch(card: ResultSearch?, cardView: ImageCardView) {
    TODO("Not yet implemented")
  }

  override fun onBindViewHolderStudios(card: DataStudios?, cardView: ImageCardView) {
  }

}
