/*
 * Full-screen activity that shows FragmentMainElbeDex in the fragment_elbedex container. The
 * fragment is added only on a fresh start, so after recreation the FragmentManager's restored copy
 * is kept and no second one is stacked.
 */
package com.elbedex.tv.leanback.ui.elbedex

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.R

class ElbedexMainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elbedex_main)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        if (savedInstanceState == null) {
            val fragment = FragmentMainElbeDex.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_elbedex, fragment)
                .commit()
        }
    }
}
