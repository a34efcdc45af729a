/*
 * Hosts SpeedTestFragment in the speedtest_fragment container and forwards the "Session_ID" intent
 * extra as the fragment's id.
 */
package com.elbedex.tv.leanback.ui.account.speedtest

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.elbedex.tv.leanback.R

class SpeedtestViewActivity : FragmentActivity() {

    private var sessionId : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speedtest_view)
        sessionId = intent.getStringExtra("Session_ID")

        // On recreation the fragment manager restores the existing fragment, so the fragment is
        // added only on a fresh start and no second copy is stacked.
        if (savedInstanceState == null) {
            val fragment: Fragment = SpeedTestFragment.newInstance(sessionId)
            supportFragmentManager.beginTransaction().replace(R.id.speedtest_fragment, fragment)
                .commit()
        }
    }
}
