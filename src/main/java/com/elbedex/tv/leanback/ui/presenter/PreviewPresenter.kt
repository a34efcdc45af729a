/*
 * Renders Movie items as focusable ImageCardView cards, loading each card image with Picasso into
 * a PicassoImageCardViewTarget that the view holder creates once. Binding sets title, studio and a
 * doubled image size when the movie has an image URI, then starts the load. Without a URI it
 * cancels the holder's pending load and blanks the card.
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
 * A PreviewPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
class PreviewPresenter(mContext: Context) : Presenter() {
    /**
     * Overwritten with the parent's context whenever a view holder is created; the inner
     * ViewHolder reads it during init.
     */
    private var mContext: Context = mContext
    private val TAG = PreviewPresenter::class.java.simpleName

    /**
     * Dimensions in dp; binding sets the main image to 320 by 400, twice these.
     */
    private val CARD_WIDTH = 160
    private val CARD_HEIGHT = 200


    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        mContext = parent.context

        val cardView = ImageCardView(mContext)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.setBackgroundColor(mContext.resources.getColor(R.color.transparent))

        return ViewHolder(cardView)

    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // Any item other than a Movie throws ClassCastException, and a null item also throws here.
        val movie = item as Movie

        val holder: ViewHolder = viewHolder as ViewHolder
        holder.setMovie(movie)

        // With no image URI, the card gets no title, text or image from this movie, and the ones a
        // recycled card still shows are cleared.
        if (movie.cardImageUri != null) {
            val cardView = holder.mCardView

            if (cardView != null) {
                cardView.titleText = movie.title
                cardView.contentText = movie.studio
                cardView.setMainImageDimensions(CARD_WIDTH*2, CARD_HEIGHT *2)
            }

            holder.updateCardViewImage(movie.cardImageUri)
        } else {
            // Without this cancel, a load still running for an earlier movie on this recycled card
            // could set its image after the card is blanked.
            Picasso.with(mContext).cancelRequest(holder.mImageCardViewTarget!!)
            holder.mCardView?.titleText = null
            holder.mCardView?.contentText = null
            holder.mCardView?.mainImage = null
        }
    }

    /**
     * Only logs; the card content and any Picasso request are left as they are.
     */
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
            mCardView = view as ImageCardView
            mImageCardViewTarget =
                PicassoImageCardViewTarget(mContext, mCardView!!)
            // Shown by Picasso in place of the image when a load fails.
            mDefaultCardImage = mContext.resources.getDrawable(R.drawable.ic_launcher_foreground)


        }

        fun setMovie(m: Movie) {
            mMovie = m
        }

        fun updateCardViewImage(uri: String?) {
            // onBindViewHolder calls this only with a non-null uri; the decoded bitmap is resized
            // to convertDpToPixel of 160 by 200.
            Picasso.with(mContext)
                .load(uri)
                .resize(Utils().convertDpToPixel(mContext, CARD_WIDTH), Utils().convertDpToPixel(mContext, CARD_HEIGHT))
                .error(mDefaultCardImage)
                .into(mImageCardViewTarget)

        }
    }

}
