/*
 * Hosts a category screen. It reads CAT_TYPE, CAT_ID and CAT_NAME from the launching intent, plus
 * the stored session id. It shows SubcatFragmentLive when the type is "live" and FilterFragment
 * otherwise, and uses the name as the page title. Key presses are throttled to one per 250 ms, and
 * BACK, whether from the remote or the on-screen back view, finishes the activity.
 */
package com.elbedex.tv.leanback.ui.more

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.filter.FilterFragment
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID

class SubcatActivity : FragmentActivity() {

    var mLastKeyDownTime: Long = 0
    var pressedTime = 0L

    /**
     * Turns pressedTime from the key-down timestamp set in onKeyDown into the length of the press,
     * and consumes every key-up.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        pressedTime = System.currentTimeMillis() - pressedTime
        return true
    }


    private var catType: String? = null
    private var catId: String? = null
    private var catName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subcat_view)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val mPreferences: SharedPreferences? = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        var sessionId: String? = mPreferences?.getString(KEY_SESSIONID, null)

        catType = intent.getStringExtra("CAT_TYPE")
        catId = getIntent().getStringExtra("CAT_ID")
        catName = intent.getStringExtra("CAT_NAME")
        // Fragments are added only on a fresh start, because after recreation the FragmentManager
        // restores them. All three extras are required, since the !! throw if any one is missing;
        // the session id may be null.
        if (savedInstanceState == null) {
          if (catType ==  "live"){
              Log.d("Loading", "Fragment Live")
            val fragment = SubcatFragmentLive.newInstance(
                sessionId,
                catType!!,
                catId!!,
                catName!!,
                ""
            )
              supportFragmentManager.beginTransaction().replace(R.id.subcat_fragment, fragment).commit()
          }else{
              Log.d("Loading", "Fragment VOD")
              val fragment = FilterFragment.newInstance(
                  sessionId,
                  catType!!,
                  catId!!,
                  catName!!
              )
              supportFragmentManager.beginTransaction().replace(R.id.subcat_fragment, fragment).commit()

          }

        }

        val txt_title: TextView = findViewById(R.id.txt_title)
        txt_title.text = catName

        val backXml: TextView = findViewById(R.id.back)
        backXml.setOnClickListener {
            onBackPressed()
        }
    }


    /**
     * BACK calls onBackPressed before the throttle check. Example: with keys at 1000 and 1200 ms,
     * the second key is consumed and mLastKeyDownTime stays at 1000, so a key at 1260 ms passes
     * because 260 ms is not under 250.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val now = System.currentTimeMillis()
        pressedTime = now
        var handled = false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
        }
        // Swallow key repeats arriving within 250 ms of the last handled key
        if (now - mLastKeyDownTime < 250) {
            handled = true
        } else {
            handled = super.onKeyDown(keyCode, event)
            mLastKeyDownTime = now
        }
        return handled

    }

    /**
     * Finishes the activity explicitly after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
