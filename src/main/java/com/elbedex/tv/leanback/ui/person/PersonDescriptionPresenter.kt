/*
 * Inflates the person_view_content layout for each item and, on bind, looks up its primary and
 * secondary text views through one ResourceCache held by the presenter; unbinding does nothing.
 */
package com.elbedex.tv.leanback.ui.person

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.elbedex.tv.leanback.R

class PersonDescriptionPresenter(private val mContext: Context) : Presenter() {
    private val pResourceCache = ResourceCache()

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // With a null root the inflated view is not attached here and gets no layout params from
        // the parent, so the root's own layout_ attributes are not applied.
        val view = LayoutInflater.from(mContext).inflate(R.layout.person_view_content, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val titleView = pResourceCache.getViewById<TextView>(
            viewHolder.view,
            R.id.text_primary
        )
        val subButtonTextView =
            pResourceCache.getViewById<TextView>(
                viewHolder.view,
                R.id.secondary_text
            )

    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        //Nothing to do here yet
    }
}
