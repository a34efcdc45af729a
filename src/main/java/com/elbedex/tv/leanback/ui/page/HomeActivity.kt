/*
 * Full-screen activity that shows activity_home. When it is created, it reads the stored session
 * id into its companion sessionId. Pressing Back opens a confirm-exit dialog instead of leaving at
 * once. The companion's showTitles, which is 20, is the item count that PageViewModel requests for
 * each category.
 */
package com.elbedex.tv.leanback.ui.page

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.elbedex.tv.leanback.R

class HomeActivity : FragmentActivity() {
    companion object{
        const val showTitles = 20
        /**
         * Shared by every instance, and overwritten in each onCreate from the preference file
         * named by KEY_FILESHARE.
         */
        var sessionId : String = ""
        //language
        var myLanguageLocale = "en"
    }
 
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //hideSystemUI
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Comes after the window feature request and the fullscreen flag, because
        // requestWindowFeature fails once content has been set.
        setContentView(R.layout.activity_home)

        var sharedPreference =  getSharedPreferences(KEY_FILESHARE,Context.MODE_PRIVATE)
        // Precondition: a session id must already be stored under KEY_SESSIONID. If it is missing,
        // getString returns null and the !! throws during onCreate.
        sessionId= sharedPreference?.getString(KEY_SESSIONID, null)!!
    }

    /**
     * Back never finishes the activity directly; it only opens the exit dialog.
     */
    override fun onBackPressed() {
        showQuitDialog()
    }
    //=====================================Exit View=====================================//
    private fun showQuitDialog(){
        var dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.customdialog_exit)
        var ok: TextView = dialog.findViewById(R.id.ok)
        var cancel: TextView = dialog.findViewById(R.id.cancel)

        // On a TV remote the buttons get focus instead of touch, so the focus listeners swap the
        // background colour to show which choice is selected.
        ok.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                ok.setBackgroundColor(getResources().getColor(R.color.color_focus));
            }else{
                ok.setBackgroundColor(getResources().getColor(R.color.default_background));
            }
        }
        cancel.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                cancel.setBackgroundColor(getResources().getColor(R.color.color_focus));
            }else{
                cancel.setBackgroundColor(getResources().getColor(R.color.default_background));
            }
        }

        ok.setOnClickListener {
            // Runs the superclass back handling that the override above skips; this is the only
            // path in this file that lets Back through.
            super.onBackPressed()
        }
        cancel.setOnClickListener {
            // Closes only the dialog and leaves the activity as it was.
            dialog.cancel()
        }
        dialog.show()
    }

}
