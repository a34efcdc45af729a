/*
 * Main entry screen that switches to fullscreen, loads the stored session id and fetches an
 * account summary to show the username, package and days left. onCreate sets window flags and
 * features before inflating the layout. It then reads the session id from shared preferences and
 * hands it to showUserPackages, whose Retrofit callback fills two TextViews and picks a warning
 * colour from the remaining days. Back presses go through a confirmation dialog, and isDirectToTV
 * also rewrites the app's display density.
 */
package com.elbedex.tv.leanback.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.PageHome

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isDirectToTV returns true in every case, so fullscreen is always applied and the density
        // change inside it runs before the layout is inflated.
        if(isDirectToTV()){
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Window features must be requested before setContentView; once content is set,
        // requestFeature throws.
        window.requestFeature(Window.FEATURE_ACTION_BAR)

        actionBar?.hide()

        setContentView(R.layout.activity_main)
        // With no stored value the default null is passed on, and the summary request is sent
        // without an id.
        val sharedPref: SharedPreferences? = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        showUserPackages(sharedPref?.getString(KEY_SESSIONID, null))
    }

    @SuppressLint("SetTextI18n")
    private fun showUserPackages(sectionId : String?) {
        PersonCategoryApi.PlayerCallApi.person_api.let {
            it.callSummary(sectionId).enqueue(object : Callback<Summary> {
                override fun onResponse(call: Call<Summary>, response: Response<Summary>) {
                    val result = response.body()?.status
                    val dataInfo = response.body()?.data
                    // Success needs both an HTTP success code and a body status of "ok"; otherwise
                    // only a debug log is written and the TextViews keep their layout text.
                    if (response.isSuccessful && result == "ok") {
                        val myUsername = dataInfo?.user_username
                        val myPackages = dataInfo?.`package`
                        // Thai wording is used only when the locale held in PageHome is exactly
                        // "th"; every other locale gets the English wording.
                        val daysLeft = if(PageHome.myLanguageLocale=="th") {
                            dataInfo?.days_left_th
                        }else{
                            dataInfo?.days_left_en
                        }
                        val daysLeftInt = dataInfo?.days_left
                        findViewById<TextView>(R.id.user)?.text = " User : $myUsername"
                        findViewById<TextView>(R.id.packed)?.text = " Package : $myPackages ($daysLeft)"

                        // The checks are not exclusive, so the last one that matches wins: 5 days
                        // gives green, 2 gives green then yellow, 0 passes all three and ends red,
                        // and 7 or more keeps the default colour.
                        if (daysLeftInt != null) {
                            if (daysLeftInt < 7) {
                                // set color green
                                findViewById<TextView>(R.id.packed).setTextColor(Color.GREEN)
                            }
                            if(daysLeftInt < 3){
                                // set color yellow
                                findViewById<TextView>(R.id.packed).setTextColor(Color.YELLOW)
                            }
                            if(daysLeftInt < 1){
                                // set color red
                                findViewById<TextView>(R.id.packed).setTextColor(Color.RED)
                            }
                        }
                    } else {
                        Log.d("", "$result: ไม่สามารถเชื่อมต่อกับเซิฟเวอร์ได้: กรุณาลองใหม่อีกครั้ง")
                    }
                }

                override fun onFailure(call: Call<Summary>, t: Throwable) {
                    Log.d("", "${t.message.toString()}")
                }

            })
        }
    }

    /**
     * Instead of exiting at once, the activity closes only when OK calls the parent
     * implementation; CANCEL has no listener and just dismisses the dialog.
     */
    override fun onBackPressed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_exit))
        builder.setMessage(getString(R.string.doyouwanttoclose))
        builder.setPositiveButton("OK") { dialog, which ->           // User clicked OK button
            super.onBackPressed()
        }
        builder.setNegativeButton("CANCEL", null)
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * The hasSystemFeature results are only logged; the returned value does not depend on them,
     * and the method's real effect is the density override below.
     */
    private fun isDirectToTV():Boolean{

        val defDisplay = windowManager.defaultDisplay
        val realmetrics = DisplayMetrics()
        defDisplay.getMetrics(realmetrics)

        Log.d("ScreenTV", packageManager.hasSystemFeature("android.hardware.type.television").toString())

        Log.d("ScreenLeanBack", packageManager.hasSystemFeature("android.software.leanback").toString())

        Log.d("ScreenLeanBackOnly", packageManager.hasSystemFeature("android.software.leanback_only").toString())
        Log.d("DPI", realmetrics.densityDpi.toString())

        val dmLet = resources.displayMetrics
        var dpi = realmetrics.densityDpi
        val dens = realmetrics.density

        // Any density above 200 dpi is clamped to DENSITY_HIGH (240); for a 320 dpi screen a 100
        // dp view drops from 200 px to 150 px, while a 160 dpi screen stays unchanged.
        if(realmetrics.densityDpi > 200){
            dpi = DisplayMetrics.DENSITY_HIGH
        }


        val sysconfig = resources.configuration
        dmLet.densityDpi = dpi
        sysconfig.densityDpi = dpi
        dmLet.setTo(dmLet)
        sysconfig.setTo(sysconfig)
        // The changed density is written into both the DisplayMetrics and the Configuration and
        // passed to updateConfiguration. Resources loaded afterwards, including the layout
        // inflated in onCreate, then use the clamped value.
        resources.updateConfiguration(sysconfig,dmLet)

        return true
    }


}
