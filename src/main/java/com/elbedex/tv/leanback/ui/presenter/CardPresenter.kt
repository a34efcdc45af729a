/*
 * Shows Movie items as ImageCardView cards whose image Picasso loads into a
 * PicassoImageCardViewTarget kept per view holder. onCreateViewHolder builds the focusable,
 * transparent card and its holder. onBindViewHolder fills title, studio and image when the movie
 * has an image URI, and otherwise cancels the pending load and clears the card. Each holder
 * records the last movie bound to it.
 */
package com.elbedex.tv.leanback.ui.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.elbedex.tv.leanback.PicassoImageCardViewTarget
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.model.Movie
import com.squareup.picasso.Picasso

/*
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
class CardPresenter(mContext: Context) : Presenter() {
    /**
     * Replaced by the parent's context in onCreateViewHolder, and holders read it when they are
     * built.
     */
    private var mContext: Context = mContext
    private val TAG = CardPresenter::class.java.simpleName

    /**
     * Card size in dp; the bound card's main image is set to twice these values, 320 by 400.
     */
    private val CARD_WIDTH = 160
    private val CARD_HEIGHT = 200


    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // Must run before the ViewHolder is created, because its init builds the image target and
        // default image from mContext.
        mContext = parent.context

        val cardView = ImageCardView(mContext)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.setBackgroundColor(mContext.resources.getColor(R.color.transparent))
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val movie = item as Movie

        val holder: ViewHolder = viewHolder as ViewHolder
        holder.setMovie(movie)

        // Title, text and image are set only when the movie has an image URI; otherwise they are
        // cleared, so a recycled card shows nothing of its previous movie.
        if (movie.cardImageUri != null) {
            val cardView = holder.mCardView

            if (cardView != null) {
                cardView.titleText = movie.title
                cardView.contentText = movie.studio
                cardView.setMainImageDimensions(CARD_WIDTH*2, CARD_HEIGHT *2)
            }

            holder.updateCardViewImage(movie.cardImageUri)
        } else {
            // Cancelling stops a load started for a movie previously bound to this card from
            // setting its image after the clear.
            Picasso.with(mContext).cancelRequest(holder.mImageCardViewTarget!!)
            holder.mCardView?.titleText = null
            holder.mCardView?.contentText = null
            holder.mCardView?.mainImage = null
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        Log.d(TAG, "onUnbindViewHolder")
    }

    override fun onViewAttachedToWindow(holder: Presenter.ViewHolder?) {
        super.onViewAttachedToWindow(holder)
    }

    inner class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var mCardView: ImageCardView? = null
        var mMovie: Movie? = null
        var mImageCardViewTarget: PicassoImageCardViewTarget?
        var mDefaultCardImage: Drawable?

        init {
            // Only an ImageCardView works here; onCreateViewHolder always passes one.
            mCardView = view as ImageCardView
            mImageCardViewTarget =
                PicassoImageCardViewTarget(mContext, mCardView!!)
            mDefaultCardImage = mContext.resources.getDrawable(R.drawable.ic_launcher_foreground)


        }

        fun setMovie(m: Movie) {
            mMovie = m
        }

        fun updateCardViewImage(uri: String?) {
                // onBindViewHolder calls this only with a non-null uri; the image is resized to
                // convertDpToPixel of 160 by 200, and mDefaultCardImage is shown if the load
                // fails.
                Picasso.with(mContext)
                    .load(uri)
                    .resize(Utils().convertDpToPixel(mContext, CARD_WIDTH), Utils().convertDpToPixel(mContext, CARD_HEIGHT))
                    .error(mDefaultCardImage)
                    .into(mImageCardViewTarget)

        }
    }

}
