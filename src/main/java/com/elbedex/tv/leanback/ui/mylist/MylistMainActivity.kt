/*
 * Full-screen activity that hosts Mylist_Fragment in the fragment_Mylist container and registers
 * itself as that fragment's navigation menu callback.
 */
package com.elbedex.tv.leanback.ui.mylist

import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback

class MylistMainActivity : FragmentActivity(), NavigationMenuCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mylist_main)
        // FLAG_FULLSCREEN hides the status bar while this screen is shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // On recreation the fragment manager restores the fragment it already has, so the fragment
        // is added only on first creation.
        if (savedInstanceState == null) {
            val f = Mylist_Fragment.newInstance()
            f.setNavigationMenuCallback(this)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_Mylist, f).commit()
        }
    }

    // This screen has no menu beside it: LEFT on a row does nothing.
    override fun navMenuToggle(toShow: Boolean) {}
}
