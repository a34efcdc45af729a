/*
 * Hosts the help fragment in its layout container.
 */
package com.elbedex.tv.leanback.ui.help

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.elbedex.tv.leanback.R

class HelpViewActivity : FragmentActivity() {

    private var titleId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_view)
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, so replacing it again would build a second instance.
        if (savedInstanceState == null) {
            val helpFragment = FragmentHelp.newInstance()

            supportFragmentManager
                .beginTransaction()
                .replace(R.id.help_fragment, helpFragment)
                .commit()
        }

    }


}
