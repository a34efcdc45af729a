/*
 * Checks that TvProgramLandAdapter resets a recycled row. One holder is bound first to a programme
 * with no start time, then to a timed one.
 */
package com.elbedex.tv.leanback.adapter

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.model.ProgramCh
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvProgramLandAdapterTest {
    @Test
    fun aRecycledRowShowsTheTimeOfATimedProgramme() {
        val adapter = TvProgramLandAdapter(listOf(ProgramCh("Night News", null, "", 0), ProgramCh("Morning Talk", "09:00", "10:00", 40)))
        val row = adapter.onCreateViewHolder(FrameLayout(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()), 0)
        adapter.onBindViewHolder(row, 0)
        // The untimed programme must hide textView2.
        assertEquals(View.GONE, row.textView2.visibility)
        adapter.onBindViewHolder(row, 1)
        // Rebinding to the timed programme must show textView2 again.
        assertEquals(View.VISIBLE, row.textView2.visibility)
        // The time line is start and end joined by a dash, with one space padding each side.
        assertEquals(" 09:00 - 10:00 ", row.texttime.text.toString())
    }
}
