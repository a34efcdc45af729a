/*
 * Shows a dialog for choosing a TV channel's resolution. newInstance packs the section id, channel
 * id, current resolution, a comma-separated list of available resolutions and the name into
 * arguments. onViewCreated reads these back, splits the list, switches between the resolution list
 * and a "no settings" message, and fills My_Resolution. Clicking a row that is not the current
 * resolution calls onItemClickListener(chId, resolution, name) and dismisses the dialog. A
 * five-second countdown closes the dialog automatically, and every key press restarts it through
 * the shared countDown and isTimerRunning fields.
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
import com.elbedex.tv.leanback.ilnterface.OnSettingTvListener
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible

class FragmentSettingTv : DialogFragment() {
    /**
     * Set in onViewCreated from the parent fragment or activity, and null before that.
     */
    var itemOnSettingTv: OnSettingTvListener? = null
    /**
     * This and the next four fields are copies of the arguments, filled in onViewCreated.
     */
    private var resolution: String? = null
    private var ch_id: String? = null
    private var name: String? = null
    private var haveresolution: String? = null
    private var section_id: String? = null
    /**
     * Becomes true once timer() has started a countdown and is never reset, so it guards reads of
     * the lateinit countDown.
     */
    private var isTimerRunning = false
    lateinit var countDown: CountDownTimer
    companion object {
        private const val SECTIONID_KEY = "section_id"
        private const val CHID_KEY = "ch_id"
        private const val RES_KEY = "res_id"
        private const val HAVERES_KEY = "haveres_id"
        private const val NAME_KEY = "name_id"
        /**
         * session is stored under SECTIONID_KEY, and chHaveresolution is expected to be a
         * comma-separated list.
         */
        fun newInstance(
            session:String?,
            chId: String?,
            resolution: String?,
            chHaveresolution:String?,
            name:String?
        ): FragmentSettingTv {
            val fragmentSettingTv = FragmentSettingTv()
            val args = Bundle()
            args.putString(SECTIONID_KEY, session)
            args.putString(CHID_KEY, chId)
            args.putString(NAME_KEY, name)
            args.putString(RES_KEY, resolution)
            args.putString(HAVERES_KEY, chHaveresolution)
            fragmentSettingTv.arguments = args
            return fragmentSettingTv
        }
    }

    // Any key press restarts the auto-close timer
    private val keyEventListener = DialogInterface.OnKeyListener { _, _, _ ->
        if(isTimerRunning){
            countDown.cancel()
        }
        timer()

        // Returning false leaves the key unconsumed, so the dialog still handles navigation and
        // back.
        false

    }


    /**
     * Sizes the dialog window to its content and centres it vertically, once the dialog exists.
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

        // Cancels any earlier countdown before starting a fresh five-second one.
        if(isTimerRunning){
            countDown.cancel()
        }
        timer()
        // When shown as a dialog, the Dialog is created before onCreateView, which this non-null
        // assertion relies on.
        dialog!!.setOnKeyListener(keyEventListener)



        return inflater.inflate(R.layout.fragment_settingtv, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // A parent fragment takes precedence, and the cast throws ClassCastException if the host
        // lacks OnSettingTvListener.
        itemOnSettingTv =
            if (parentFragment!=null){
                (parentFragment as OnSettingTvListener)
            } else {
                (activity as OnSettingTvListener)
            }


        // Without arguments, nothing is bound and the close button gets no click handler.
        arguments?.let {


            section_id = it.getString(SECTIONID_KEY)
            resolution = it.getString(RES_KEY)
            ch_id = it.getString(CHID_KEY)
            haveresolution = it.getString(HAVERES_KEY)
            name= it.getString(NAME_KEY)


            // Available resolutions come as a comma-separated list
            val splitres = haveresolution!!.split(",")
            // split always returns at least one element. For example, "1080,720" gives size 2, so
            // the list stays and the message hides, while "720" gives size 1, so the list section
            // hides and "no settings" shows.
            if (splitres.size>1){
                requireView().findViewById<TextView>(R.id.no_settings)?.beGone()
            }else{
                requireView().findViewById<LinearLayout>(R.id.view_resolutionTV)?.beGone()
                requireView().findViewById<TextView>(R.id.no_settings)?.beVisible()
            }
            // The adapter is filled even when its section is hidden.
            show_Resolution(resolution,splitres,ch_id,name)

            requireView().findViewById<LinearLayout>(R.id.btn_viewcloseTV)
                .setOnClickListener{
                    dialog!!.dismiss()
                }
        }
    }


    /**
     * The safe calls make this a no-op if the view or the RecyclerView is missing.
     */
    private fun show_Resolution(select_Resolution: String?, resolutionlist: List<String>,chId:String?,name:String?) {
        view?.findViewById<RecyclerView>(R.id.list_resolutionTV)?.let {
            it.layoutManager =
                LinearLayoutManager(
                    activity,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            // Receives the dialog and listener so a row click can report the choice and close.
            it.adapter = My_Resolution(list = resolutionlist,select_Resolution,chId,name,dialog,itemOnSettingTv)
            it.isNestedScrollingEnabled = false

        }
    }

    private class My_Resolution(
        val list: List<String>? = null,
        val selectResolution: String?,val chId:String?,val name:String? ,val dialog: Dialog? ,val itemOnSettingTv: OnSettingTvListener?
    ) :
        RecyclerView.Adapter<My_Resolution.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_resolution_laguages, parent, false)
            return ItemViewHolder(
                view
            )
        }

        override fun getItemCount(): Int {
            return list?.size ?: 0
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // Each row's text is compared with the current resolution to decide how the row
            // behaves.
            val sel_res = list?.get(position)

            val color = ContextCompat.getColor(holder.itemView.context, R.color.colorFocus)


            Log.d("itembody", position.toString())
            holder.txtResolution.text = sel_res
            // For example, with list ["1080", "720"] and selectResolution "720", only "1080" gets
            // a click handler.
            if (sel_res != selectResolution) {
                holder.button_color.setOnClickListener {
                    // Sends the channel id, the chosen resolution and the name to the host, then
                    // closes.
                    itemOnSettingTv!!.onItemClickListener(chId,sel_res,name)
                    dialog!!.dismiss()

                }

            } else {
                holder.txtResolution.setTextColor(color)

                // The current resolution is tinted and made unfocusable, so D-pad focus skips it.
                holder.button_color.isFocusable=false

            }
        }


        class ItemViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

            val txtResolution: TextView = itemview.findViewById(R.id.txt_resolution)
            val button_color: LinearLayout = itemview.findViewById(R.id.view_bgRess)


        }
    }

    // Closes the dialog after five seconds
    private fun timer() {
        // Runs for 5000 ms with 1000 ms ticks, and onTick only logs the remaining seconds.
        countDown = object : CountDownTimer((1000 * 5).toLong(), 1000.toLong()) {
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

}
