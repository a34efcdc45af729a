/*
 * A Picasso Target that writes each load result straight into an ImageCardView. A loaded bitmap is
 * wrapped in a BitmapDrawable built with the context's resources. A failure sets Picasso's error
 * drawable as it comes, even when it is null.
 */
package com.elbedex.tv.leanback

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.leanback.widget.ImageCardView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/** Puts the image that Picasso loads, or its error drawable, into the card's main image. */
class PicassoImageCardViewTarget(private val context: Context, private val imageCardView: ImageCardView) : Target {
    override fun onBitmapLoaded(bitmap: Bitmap, loadedFrom: Picasso.LoadedFrom) {
        imageCardView.mainImage = BitmapDrawable(context.resources, bitmap)
    }

    override fun onBitmapFailed(errorDrawable: Drawable?) {
        imageCardView.mainImage = errorDrawable
    }

    /**
     * The placeholder is ignored, so the card keeps its current image until the load ends.
     */
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
