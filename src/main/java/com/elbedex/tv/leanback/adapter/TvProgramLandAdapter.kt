/*
 * Fills each row of a program list with a title, a time range and a progress bar from one
 * ProgramCh entry. Entries without a start time show only the title and hide the textView2 layout.
 */
package com.elbedex.tv.leanback.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.ProgramCh
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible

class TvProgramLandAdapter(val itemProgram : List<ProgramCh>? = null) : RecyclerView.Adapter<TvProgramLandAdapter.TvProgramLandViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TvProgramLandViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tv_program, parent, false)
        return TvProgramLandViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemProgram?.size?:0
    }

    override fun onBindViewHolder(holder: TvProgramLandViewHolder, position: Int) {
        // getItemCount is 0 for a null list, so the !! below is only reached with a list present.
        val data = itemProgram?.get(position)
        val timeS = data?.start_time
        val timeE = data?.end_time
        val title = data?.title
        // Start "10:00" and end "11:00" give " 10:00 - 11:00 ".
        val time = " $timeS - $timeE "
        val progress = data!!.progress

        if (timeS != null) {
            holder.textView.text = title
            holder.texttime.text = time
            // A max of 100 makes progress read as a percentage.
            holder.progressbar.max = 100
            holder.progressbar.progress = progress
            beVisible(holder.textView2)
        } else {

            // The time and progress views are not written here, so a recycled holder keeps its old
            // values inside the hidden textView2 layout.
            holder.textView.text = title
            beGone(holder.textView2)

        }
    }

    class TvProgramLandViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView = view.findViewById(R.id.text_detail)
        var texttime: TextView = view.findViewById(R.id.time_detail)
        var textView2: LinearLayout = view.findViewById(R.id.textView2)
        var progressbar: SeekBar = view.findViewById(R.id.barProgress)
    }

}
