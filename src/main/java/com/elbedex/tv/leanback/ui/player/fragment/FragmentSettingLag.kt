/*
 * Shows a dialog that lists the player's languages, reports the chosen one to the host and closes
 * itself after five seconds without key input. onCreateView starts the countdown and installs a
 * key listener that restarts it on every key event. onDestroy cancels the countdown so that a late
 * dismiss cannot fire. onViewCreated resolves the host callback before filling the list. Each row
 * either sends the new language along with the current resolution and subtitle values and then
 * dismisses, or shows the language already in use in the focus colour.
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
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity

class FragmentSettingLag:DialogFragment() {

    /**
     * Each restart replaces the timer instead of reusing it. isTimerRunning keeps cancel from
     * touching this lateinit field before the first start.
     */
    lateinit var countDown: CountDownTimer
    private var isTimerRunning = false
    companion object{
        fun newInstance(): FragmentSettingLag{
            return FragmentSettingLag()
        }
    }
    //untuk kirim data ke activity
    var itemOnSettingPlayer: OnSettingPlayerListener? = null
    //eventkey untuk intercept invisible di activity parent

    private val keyEventListener = DialogInterface.OnKeyListener { _, _, _ ->
        // Return true to consume the key event and prevent further propagation
        // Return false to allow the key event to be propagated further
        // Cancel the timer
        if (isTimerRunning){
            // Runs for both key down and key up, so one press restarts the countdown twice.
            countDown.cancel()
        }
        // Restart a new timer
        timer()

        return@OnKeyListener false
    }


    /**
     * Wraps the window to its content and centres it vertically each time the dialog starts.
     */
    override fun onStart() {
        //when dialog active
        super.onStart()

        //get dialog
        val dialog = getDialog()
        if (dialog != null) {
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setGravity(Gravity.CENTER_VERTICAL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needs the fragment to be shown as a dialog, because the key listener goes on getDialog()
        // with a non-null assertion. Any earlier countdown is cancelled so that only one runs.
        if(isTimerRunning) countDown.cancel()
        timer()
        //create intercept if user clicked press any key
        getDialog()!!.setOnKeyListener(keyEventListener)
        return inflater.inflate(R.layout.customdialog_lagsetting, container, false)
    }

    /**
     * The host must implement OnSettingPlayerListener: the parent fragment if there is one,
     * otherwise the activity. The cast throws ClassCastException if it does not. This has to
     * happen before showLanguages, which passes the listener to the adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //add if tidak sama null maka di skip jika null di lewati
        //instance listener
        itemOnSettingPlayer = if (parentFragment != null) {
            (parentFragment as OnSettingPlayerListener)
        } else {
            (activity as OnSettingPlayerListener)
        }
        showLanguages(PlayerActivity.full_lang)

        // Close dismisses at once, and its background switches between the focus colour and
        // transparent as focus moves.
        requireView().findViewById<LinearLayout>(R.id.btn_viewclose).setOnClickListener{
            dialog!!.dismiss()
        }
        requireView().findViewById<LinearLayout>(R.id.btn_viewclose).setOnFocusChangeListener { view, b ->
            if (b){
                requireView().findViewById<LinearLayout>(R.id.btn_viewclose).setBackgroundResource(R.color.colorFocus)
            }else{
                requireView().findViewById<LinearLayout>(R.id.btn_viewclose).setBackgroundResource(R.color.transparent)
            }
        }

    }



    private fun showLanguages(itemLanguages: List<String>?){
        mapFullLang()
        val tv_lang = requireView().findViewById<RecyclerView>(R.id.list_laguages)

        if(tv_lang != null){
            tv_lang.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // The adapter also gets the dialog, so a row click can dismiss it directly.
            val adapter = MyLanguages(itemLanguages, itemOnSettingPlayer, dialog)
            tv_lang.adapter = adapter
            tv_lang?.isNestedScrollingEnabled = false
        }
    }


    // Closes the dialog after five seconds without key input
    private fun timer(){
        // Five-second countdown with one-second ticks. onTick logs whole seconds left (4999 ms
        // logs 4), and onFinish dismisses the dialog if it still exists.
        countDown = object: CountDownTimer(5000, 1000){
            override fun onTick(millisUntilFinished: Long) {
                Log.d("Timer_CloseSetting", (millisUntilFinished/1000).toString())
            }

            override fun onFinish() {

                getDialog()?.dismiss()

            }
        }.start()

        // Stays true after the countdown finishes, and cancelling a finished CountDownTimer has no
        // effect.
        isTimerRunning = true
    }

    /**
     * Detaches the key listener and cancels the countdown, so nothing restarts it or dismisses
     * after destruction.
     */
    override fun onDestroy() {
        //when dialog destroyed
        getDialog()?.setOnKeyListener(null)
        //destroy timer
        if (isTimerRunning ){
            Log.d("Timer_Start", isTimerRunning.toString())
            countDown.cancel()
        }
        super.onDestroy()
    }





    private class MyLanguages(
        val item: List<String>? = null,
        val itemOnSettingPlayer: OnSettingPlayerListener?,
        val dialog: Dialog?
    ): RecyclerView.Adapter<MyLanguages.ItemViewHolder>(){
        class ItemViewHolder(view: View): RecyclerView.ViewHolder(view){
            val txtResolution: TextView = view.findViewById(R.id.txt_resolution)
            val buttonColor: LinearLayout = view.findViewById(R.id.view_bgRess)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_resolution_laguages, parent, false)
            return ItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            // A null language list shows no rows.
            return item?.size ?: 0
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val language = item?.get(position)
            // The focus colour doubles as the text colour that marks the language currently in
            // use.
            val txt_focus = ContextCompat.getColor(holder.itemView.context, R.color.colorFocus)
            holder.txtResolution.text = language
            holder.buttonColor.setOnFocusChangeListener { view, isFocus ->

                if (isFocus) {

                    holder.buttonColor.setBackgroundResource(R.color.colorFocus)

                } else {
                    holder.buttonColor.setBackgroundResource(R.color.transparent)
                }
            }
            // The currently selected language is highlighted and not selectable
            if (language != PlayerActivity.sel_Lang) {
                holder.buttonColor.isFocusable = true
                holder.buttonColor.setOnClickListener{
                    // Only the language changes. The resolution and subtitle are passed through
                    // from PlayerActivity's current values, and the dialog closes right after.
                    itemOnSettingPlayer!!.onItemClickListener(PlayerActivity.sel_Res, language, PlayerActivity.sel_Sub)
                    dialog!!.dismiss()
                }
            }else{
                holder.txtResolution.setTextColor(txt_focus)
                holder.buttonColor.isFocusable = false
            }
        }
    }

    private fun mapFullLang(){
    }

}
