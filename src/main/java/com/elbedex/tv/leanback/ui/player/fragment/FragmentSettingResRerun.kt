/*
 * Shows a vertically centered dialog of resolutions from PlayerRerunActivity.full_res that closes
 * itself after five seconds without key input. The timer starts in onCreateView, and each key
 * event on the dialog restarts it. onDestroy removes the key listener and cancels the timer.
 * Choosing a row other than PlayerRerunActivity.sel_Res passes it, with the current sel_Lang and
 * sel_Sub, to the host's OnSettingPlayerListener and closes the dialog.
 */
package com.elbedex.tv.leanback.ui.player.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ilnterface.OnSettingPlayerListener
import com.elbedex.tv.leanback.ui.player.tv.rerun.PlayerRerunActivity

class FragmentSettingResRerun : DialogFragment() {
    /**
     * Set by timer(). isTimerRunning turns true only after the assignment, which guards every
     * cancel() on this lateinit field.
     */
    lateinit var countDown : CountDownTimer
    private var isTimerRunning : Boolean = false
    private var itemOnSettingPlayer: OnSettingPlayerListener? = null

    companion object {
        fun newInstance(): FragmentSettingResRerun = FragmentSettingResRerun()
    }

    override fun onStart() {
        super.onStart()
        // No dialog means no window to size.
        if (dialog == null) {
            return
        }

        val window = dialog!!.window
        if (window != null) {
            val width = ViewGroup.LayoutParams.WRAP_CONTENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The window wraps its content rather than taking a theme-defined size.
            window.setLayout(width, height)
            window.setGravity(Gravity.CENTER_VERTICAL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stops a previous countdown so only one timer can dismiss the dialog.
        if (isTimerRunning) {
            countDown.cancel()
        }
        timer()
        dialog!!.setOnKeyListener(keyEventListener)
        return inflater.inflate(R.layout.customdialog_settingmov, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent fragment is tried before the activity. A host without OnSettingPlayerListener
        // makes this cast throw.
        itemOnSettingPlayer = if (parentFragment != null) parentFragment as OnSettingPlayerListener else activity as OnSettingPlayerListener
        // A null full_res leaves the list empty, since getItemCount returns 0.
        showResolution(PlayerRerunActivity.full_res)
        requireView().findViewById<LinearLayout>(R.id.btn_viewclose).setOnClickListener {
            dialog!!.dismiss()
        }
    }

    private fun showResolution(itemRelated: List<String>?) {
        val view = requireView().findViewById<RecyclerView>(R.id.list_resolution)
        // Nothing is attached when the layout has no list_resolution.
        if (view != null) {
            view.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            view.adapter = MyResolution(itemRelated, itemOnSettingPlayer, dialog)
            view.isNestedScrollingEnabled = false
        }
    }

    // CEK TIMER -----------------------------------------------------------------------------------------------------------------------------------
    private val keyEventListener = DialogInterface.OnKeyListener { dialog, keyCode, event ->
        if (isTimerRunning) {
            countDown.cancel()
        }
        // Each key press, Back included, gives a fresh 5 seconds.
        timer()
        // false leaves the key unconsumed for normal dialog handling.
        false
    }

    private fun timer() {
        // 5000 ms total with 1000 ms ticks. The log shows whole seconds remaining, e.g. 2500 ms
        // logs "2". onFinish dismisses the dialog if present.
        countDown = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("Timer_CloseSetting", (millisUntilFinished / 1000).toString())
            }

            override fun onFinish() {
                dialog?.dismiss()
            }
        }

        countDown.start()
        isTimerRunning = true
    }

    override fun onDestroy() {
        // Removing the listener and cancelling stops a pending finish from acting after
        // destruction.
        dialog?.setOnKeyListener(null)
        if (isTimerRunning) {
            Log.d("Timer_Start", isTimerRunning.toString())
            countDown.cancel()
        }

        super.onDestroy()
    }

    // CHANGE RESLOUTION -----------------------------------------------------------------------------------------------------------------------------------
    private class MyResolution(val item: List<String>? = null, val itemOnSettingPlayer: OnSettingPlayerListener?, val dialog: Dialog?) : RecyclerView.Adapter<MyResolution.ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_resolution_laguages, parent, false)
            return ItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return item?.size ?: 0
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val data = item?.get(position)
            val color = ContextCompat.getColor(holder.itemView.context, R.color.colorFocus)

            with(holder) {
                txtResolution.text = data
                // The active resolution is tinted and unfocusable. Only other rows react to
                // clicks.
                if (data != PlayerRerunActivity.sel_Res) {
                    buttonColor.setOnClickListener {
                        // Only the resolution changes; the current language and subtitle are sent
                        // back as they are.
                        itemOnSettingPlayer!!.onItemClickListener(data, PlayerRerunActivity.sel_Lang,  PlayerRerunActivity.sel_Sub)
                        dialog!!.dismiss()
                    }
                } else {
                    txtResolution.setTextColor(color)
                    buttonColor.isFocusable = false
                }
            }
        }

        class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val txtResolution: TextView = view.findViewById(R.id.txt_resolution)
            val buttonColor: LinearLayout = view.findViewById(R.id.view_bgRess)
        }
    }
}
