/*
 * Hosts a full-screen related-titles screen. It passes the CAT_DATA and CAT_NAME intent extras to
 * a RelatedFragment in subcat_fragment and shows the name as the title. The fragment is created
 * only on a fresh start, because after recreation the fragment manager restores the existing one.
 * Back always triggers onBackPressed, which also finishes the activity, and any other key-down
 * within 250 ms of the last accepted one is swallowed.
 */
package com.elbedex.tv.leanback.ui.relate

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID

class RelatedActivity : FragmentActivity() {
    var mLastKeyDownTime: Long = 0
    var pressedTime: Long = 0
    private var catData: String? = null
    private var catType: String? = null
    private var catName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_related_view)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val sharedPref = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        var sessionId: String? = null
        if (sharedPref != null) {
            sessionId = sharedPref.getString(KEY_SESSIONID, null)
        }
        // CAT_DATA carries the JSON title list that the fragment parses.
        catData = getIntent().getStringExtra("CAT_DATA")
        catName = getIntent().getStringExtra("CAT_NAME")

        if (savedInstanceState == null) {
            // Both extras must be present; if either is missing, the !! throws here.
            val fragment = RelatedFragment.newInstance(catData!!, catName!!)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.subcat_fragment, fragment).commit()
        }

        val txtTitle = findViewById<TextView>(R.id.txt_title)
        txtTitle.setText(catName)

        val back = findViewById<TextView>(R.id.back)
        back.setOnClickListener(View.OnClickListener { v: View? -> onBackPressed() })
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Turns the down timestamp stored by onKeyDown into the hold time, e.g. a key pressed at
        // 1000 and released at 1400 gives 400.
        pressedTime = System.currentTimeMillis() - pressedTime
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val currentTime = System.currentTimeMillis()
        pressedTime = currentTime
        // Back is handled before the repeat check, so it runs even on a rapid second press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
        }
        // Prevent repeat key
        if (currentTime - mLastKeyDownTime < 250) {
            return true
        }
        val handled = super.onKeyDown(keyCode, event)
        // Only accepted presses update this, so the window counts from the last key passed on:
        // presses at 0, 200 and 300 ms are accepted, swallowed and accepted.
        mLastKeyDownTime = currentTime

        return handled

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
