/*
 * Hosts the filter screen full screen: it reads a session id from private shared preferences and
 * category extras from the launching intent. On first creation only, it places a FilterFragment
 * built from these into R.id.filter_fragment. The on-screen back label, the back key and the
 * system back all end in onBackPressed, which finishes the activity. Key-down events that come
 * less than 250 ms after the last accepted one are consumed without reaching the framework.
 */
package com.elbedex.tv.leanback.ui.filter

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID

class FilterActivity : FragmentActivity() {
    private var catType : String? =null
    private var catId : String? =null
    private var catName : String? =null
    /**
     * Time of the last key down passed to the framework; skipped events do not update it.
     */
    var mLastKeyDownTime: Long = 0
    var pressedTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_view)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val sharedPreferencesUser = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        val sessionId = sharedPreferencesUser?.getString(KEY_SESSIONID, null)

        // CAT_TYPE, CAT_ID and CAT_NAME must all be present, because the fragment factory call
        // below asserts them non-null and throws otherwise.
        catType = getIntent().getStringExtra("CAT_TYPE")
        catId = getIntent().getStringExtra("CAT_ID")
        catName = getIntent().getStringExtra("CAT_NAME")

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.filter_fragment, FilterFragment.newInstance(sessionId, catType!!, catId!!, catName!!)
                )
                .commit()
        }

        findViewById<TextView>(R.id.back_filter).setOnClickListener {
            onBackPressed()

        }


    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        pressedTime = System.currentTimeMillis() - pressedTime
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val now = System.currentTimeMillis()
        pressedTime = now
        // The back key is acted on before the throttle check, so it finishes the activity even
        // when the event itself is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
        }

        // With accepted key downs at 1000 ms, a press at 1200 is consumed (200 < 250), and a press
        // at 1300 passes (300 ≥ 250) and becomes the new reference.
        return if (now - mLastKeyDownTime < 250) {
            // skip key event
            true
        } else {
            // don't skip
            val handled = super.onKeyDown(keyCode, event)
            mLastKeyDownTime = now
            handled
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    // Called after the default handling so the activity closes even if super only popped a back
    // stack entry.
    finish()


    }


}
