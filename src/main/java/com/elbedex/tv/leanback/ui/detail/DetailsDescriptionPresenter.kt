/*
 * Renders a DataDetail into the detail_view_content layout of a leanback details screen.
 * onCreateViewHolder inflates the layout once per holder. onBindViewHolder looks up six text views
 * through mResourceCache and copies the record's fields into them, and it shows "N/A" for an empty
 * audio or subtitle value.
 */
package com.elbedex.tv.leanback.ui.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.DataDetail

class DetailsDescriptionPresenter(private val mContext: Context) : Presenter() {
    private val mResourceCache = ResourceCache()

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val v =
            LayoutInflater.from(mContext).inflate(R.layout.detail_view_content, null)
        return Presenter.ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {

        // The nullable casts mean that a layout without one of these ids leaves that field unset
        // instead of failing.
        val mTitle = mResourceCache.getViewById(viewHolder.view, R.id.primary_text) as TextView?
        val mSummary = mResourceCache.getViewById(viewHolder.view, R.id.extra_text) as TextView?
        val mCountry = mResourceCache.getViewById(viewHolder.view, R.id.secondary_text_first) as TextView?
        val mYear = mResourceCache.getViewById(viewHolder.view, R.id.secondary_text_second) as TextView?
        val audio = mResourceCache.getViewById(viewHolder.view, R.id.audio) as TextView?
        val subtitle = mResourceCache.getViewById(viewHolder.view, R.id.subtitle) as TextView?

        val activityItem = item as DataDetail
        // The cast above throws ClassCastException for any item that is not a DataDetail; title,
        // synopsis, country and year are copied as they are, with no placeholder.
        mTitle?.text = activityItem.title_name_en
        mSummary?.text = activityItem.synopsis_en
        mCountry?.text = activityItem.country
        mYear?.text = activityItem.year

        // A null or "" audio value shows "N/A"; a blank string such as " " is not empty and is
        // shown as it is.
        if (activityItem.title_audio == null || activityItem.title_audio == ""){
            audio?.text ="N/A"
        }else{
            audio?.text =activityItem.title_audio
        }

        if (activityItem.title_subtitles == null || activityItem.title_subtitles == ""){
            subtitle?.text ="N/A"
        }else{
            subtitle?.text =activityItem.title_subtitles
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

}
