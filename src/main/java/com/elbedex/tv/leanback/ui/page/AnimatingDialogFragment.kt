/*
 * Shows a full-screen dialog listing reruns for one channel on today's date. onCreateView inflates
 * dialog_rerun once and caches it in viewContext, so every later call returns that same view.
 * onViewCreated reads the channel name from the "Channel_id" preferences and then calls
 * checkRerun. The asynchronous callback in checkRerun either places FragmentRerunList into
 * fragment_container through showFragment, or hides the container and shows the noRerun text. A
 * key listener set in onCreateDialog closes the dialog when Back is released.
 */
package com.elbedex.tv.leanback.ui.page

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.rerunlist
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.fragment.FragmentRerunList

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnimatingDialogFragment : DialogFragment() {

    /**
     * Cached root view. It is filled on the first onCreateView and returned unchanged afterwards,
     * so the layout is inflated at most once for each instance of this fragment.
     */
    private var viewContext: View? = null

    /**
     * Runs after the dialog and its window exist, so the size set here takes effect; onViewCreated
     * makes the same call earlier in the lifecycle.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // MATCH_PARENT for width and height, so the dialog window fills the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the DialogFragment attaches the returned view to the
        // dialog itself.
        if(viewContext == null) {
            viewContext = inflater.inflate(R.layout.dialog_rerun, container, false)
        }
        return viewContext
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window = dialog?.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setStyle(STYLE_NO_INPUT, android.R.style.Theme)

        // Today's date as year-month-day text in the default locale, sent to the API as the rerun
        // day.
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // If the fragment has no context or no "ch_name" is stored, chName is null and the
        // TextView shows empty text.
        val sharedPreference =  context?.getSharedPreferences("Channel_id", Context.MODE_PRIVATE)
        val chName = sharedPreference?.getString("ch_name", null)
        requireView().findViewById<TextView>(R.id.nameCh).text = chName

        checkRerun(chid, date)

    }

    /**
     * Requests the rerun list for chID on datePlay, using the session id from MenuActivity. The
     * view is updated only inside the callback, which arrives after onViewCreated has returned.
     */
    private fun checkRerun(chID: String?, datePlay: String){

        val call = PlayerApi.PlayerCallApi.player_api.tv_rerunlist(MenuActivity.sessionId, chID, "rerun", datePlay)
        call.enqueue(object : Callback<rerunlist> {
            override fun onResponse(call: Call<rerunlist>, response: Response<rerunlist>) {
                // The response can arrive after the dialog has been dismissed; without this check,
                // requireView below would throw on a fragment that has no view.
                if (!isAdded) return
                val rerunlist = response.body()
                val re = rerunlist?.data
                // True whenever the body has non-null data, even if that data is empty. A missing
                // body, for example from a non-2xx response, gives false.
                val status: Boolean= re != null
                statusRerun = status

                if (status){
                    // The list goes into this dialog's own child fragment manager, so it is
                    // removed together with the dialog.
                    showFragment(FragmentRerunList(), "Rerun")
                    val fragmentcontainer = requireView().findViewById<FrameLayout>(R.id.fragment_container)
                    fragmentcontainer.beVisible()
                }else{
                    val fragmentcontainer = requireView().findViewById<FrameLayout>(R.id.fragment_container)
                    fragmentcontainer.beGone()
                    val noRerun = requireView().findViewById<TextView>(R.id.noRerun)
                    noRerun.beVisible()
                }
            }
            // On a network failure nothing is toggled, so the dialog keeps the layout exactly as
            // it was inflated.
            override  fun onFailure(call: Call<rerunlist>, t: Throwable) {
                Log.d("CallAPI", "ไม่สามารถเชื่อมต่อได้")
            }
        })
    }

    /**
     * Replaces whatever is in fragment_container with frag under the given tag. The activity's
     * back stack count is read only to be logged.
     */
    private fun showFragment(frag: Fragment, tag: String) {
        var getfrag = childFragmentManager
        val fragTransaction = getfrag.beginTransaction()
        val backCount = activity?.supportFragmentManager?.backStackEntryCount
        fragTransaction.replace(
            R.id.fragment_container, frag, tag)
        fragTransaction.commit()
        fragTransaction.addToBackStack(null )
        Log.d("", backCount.toString())
        getfrag.popBackStack("home", 0)
    }

    /**
     * Wraps the default dialog with a key listener, because Back is handled here instead of by the
     * dialog's built-in cancel behaviour.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnKeyListener(object: DialogInterface.OnKeyListener {
            override fun onKey(
                dialog: DialogInterface,
                keyCode: Int,
                event: KeyEvent
            ): Boolean {
                // Back is consumed on both key-down and key-up so it does not also reach the
                // dialog's default handling. dismiss runs only on key-up, so one press closes the
                // dialog once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        dismiss()
                    }
                    return true // pretend we've processed it
                } else
                    return false // pass on to be processed as normal
            }
        })
        return dialog
    }
}
