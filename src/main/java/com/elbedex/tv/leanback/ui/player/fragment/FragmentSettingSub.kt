/*
 * Shows a dialog that lists the subtitle tracks in PlayerActivity.full_sub, highlights the one in
 * PlayerActivity.sel_Sub, and reports a different pick to the host listener. onCreateView starts a
 * five-second auto-close countdown and attaches a key listener that restarts it on every key
 * press. onViewCreated resolves the listener and fills the list through showSubTitle and the
 * MySubTitle adapter. The countDown and isTimerRunning fields are shared by the key listener,
 * timer() and onDestroy, which cancels any pending countdown.
 */
package com.elbedex.tv.leanback.ui.player.fragment

import android.annotation.SuppressLint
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
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity

class FragmentSettingSub : DialogFragment() {
    private var itemOnSettingPlayer: OnSettingPlayerListener? = null
    /**
     * Becomes true once timer() has started a countdown and is never reset, so it only tells
     * whether the lateinit countDown has been assigned.
     */
    private var isTimerRunning = false
    /**
     * Reading this before timer() runs throws, which is why every cancel is guarded by
     * isTimerRunning.
     */
    lateinit var countDown: CountDownTimer
    companion object {
        fun newInstance() = FragmentSettingSub()
    }



    // Any key press restarts the auto-close timer
    private val keyEventListener = DialogInterface.OnKeyListener { _, _, _ ->
        if(isTimerRunning){
            countDown.cancel()
        }
        timer()
        // Returning false leaves the key unconsumed, so the dialog still handles D-pad navigation
        // and back.
        false

    }

    /**
     * Runs once the dialog exists; it sizes the window to its content and centres it vertically.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        if (dialog == null) {
            return
        }
        if (dialog != null){
            dialog.window?.apply {
                setLayout(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                setGravity(Gravity.CENTER_VERTICAL)

            }
        }



    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Cancels any earlier countdown first so two timers never race to dismiss the dialog.
        if(isTimerRunning){
            countDown.cancel()
        }
        timer()

        // When shown as a dialog, the Dialog is created before onCreateView, which this non-null
        // assertion relies on.
        dialog!!.setOnKeyListener(keyEventListener)



        return inflater.inflate(R.layout.customdialog_lagsetting, container, false)

    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)




        // A parent fragment takes precedence over the activity, and the cast throws
        // ClassCastException if the chosen host does not implement OnSettingPlayerListener.
        itemOnSettingPlayer =
            if (parentFragment != null) {
                (parentFragment as OnSettingPlayerListener)
            } else {
                (activity as OnSettingPlayerListener)
            }


        // language and subtitle show
        val lng:TextView = requireView().findViewById(R.id.language_movie)
        lng.text=getString(R.string.subtitle)

        // A null list yields zero rows, because getItemCount falls back to 0.
        showSubTitle( PlayerActivity.full_sub )


        requireView().findViewById<LinearLayout>(R.id.btn_viewclose).setOnClickListener{
            dialog!!.dismiss()
        }
        // Gives the close button a visible highlight while it has D-pad focus.
        requireView().findViewById<LinearLayout>(R.id.btn_viewclose).setOnFocusChangeListener{ _, hasFocus ->
            if (hasFocus){
                requireView().findViewById<LinearLayout>(R.id.btn_viewclose)
                    .setBackgroundResource(R.color.colorFocus)
            }else{
                requireView().findViewById<LinearLayout>(R.id.btn_viewclose)
                    .setBackgroundResource(R.color.transparent)
            }
        }

    }


    private fun showSubTitle( itemSubtitles: List<String>?) {

        val rcv:RecyclerView? = requireView().findViewById(R.id.list_laguages)

            rcv?.let {
                it.layoutManager =LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                // The adapter gets the dialog so that a row click can dismiss it.
                it.adapter = MySubTitle(  item = itemSubtitles , itemOnSettingPlayer ,dialog)
                it.isNestedScrollingEnabled=false

            }

    }

    private class MySubTitle(val item: List<String>? = null,val itemOnSettingPlayer: OnSettingPlayerListener? ,val dialog: Dialog? ) :
        RecyclerView.Adapter<MySubTitle.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_resolution_laguages, parent, false)
            return ItemViewHolder(
                view
            )
        }

        override fun getItemCount(): Int {
            return item?.size ?: 0
        }
        @SuppressLint("NotifyDataSetChanged", "DiscouragedApi")
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val sel_sub= item?.get(position)
            var color = ContextCompat.getColor(holder.itemView.context, R.color.colorFocus)



            holder.txtResolution.text = sel_sub

            holder.buttonColor.setOnFocusChangeListener{_,hasfocus->

                if (hasfocus){

                    holder.buttonColor.setBackgroundResource(R.color.colorFocus)
                }else {
                    holder.buttonColor.setBackgroundResource(R.color.transparent)

                }

            }

            // Only rows other than the current subtitle get a click handler. For example, with
            // full_sub ["Off", "English"] and sel_Sub "English", only "Off" reacts to clicks.
            if (sel_sub!=PlayerActivity.sel_Sub){
                holder.buttonColor.isFocusable=true
                holder.buttonColor.setOnClickListener{

                    // Resolution and language are passed on unchanged from PlayerActivity, so only
                    // the subtitle changes.
                    itemOnSettingPlayer!!.onItemClickListener(PlayerActivity.sel_Res,PlayerActivity.sel_Lang,sel_sub)
                    dialog!!.dismiss()

                }
            }else{
                // The current row is tinted and made unfocusable, so D-pad focus skips it.
                holder.txtResolution.setTextColor(color)
                holder.buttonColor.isFocusable=false
            }

        }


        class ItemViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {

            val txtResolution: TextView = view.findViewById(R.id.txt_resolution)
            val buttonColor: LinearLayout = view.findViewById(R.id.view_bgRess)


        }
    }

    // Closes the dialog after five seconds
    private fun timer() {
        // Runs for 5000 ms with a tick every 1000 ms, and onTick only logs the remaining seconds
        // (4, 3, 2, 1).
        countDown= object : CountDownTimer((1000 * 5).toLong(), 1000.toLong()) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {



                Log.d("Timer_CloseSetting", (millisUntilFinished / 1000).toString())
            }

            override fun onFinish() {

                // The safe call makes this a no-op if the dialog is already gone.
                dialog?.dismiss()


            }
        }.start()
        isTimerRunning = true
    }


    /**
     * Removing the key listener stops new timers from starting, and cancelling the countdown stops
     * onFinish from firing after destruction.
     */
    override fun onDestroy() {
        dialog?.setOnKeyListener(null)
        if(isTimerRunning){
            Log.d("Timer_Start",isTimerRunning.toString())

            countDown.cancel()
        }
        super.onDestroy()
    }


}
