/*
 * Full-screen activity that hosts the recommended-titles grid fragment.
 */
package com.elbedex.tv.leanback.ui.interest

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.R

class InterestMainActivity: FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_interest_main)
        // The flag and the mask are both the fullscreen flag, so only that bit of the window flags
        // changes.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The fragment is added only on a fresh start, since a recreated activity gets it back
        // from the fragment manager.
        if (savedInstanceState == null) {
            val interestFragment = FragmentMainInterest.newInstance()
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_interest, interestFragment)
                    .commit()
            }

    }

}
