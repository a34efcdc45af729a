/*
 * Hosts the password-edit fragment in a full-screen, untitled window and passes it the session and
 * phone IDs read from the launching intent.
 */
package com.elbedex.tv.leanback.ui.account

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.elbedex.tv.leanback.R

class EditViewActivity : FragmentActivity() {

    private var phoeId:String?=null
    private var sessionId:String? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this step has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_edit_view)

        val back= findViewById<TextView>(R.id.back)
        back.setOnClickListener { onBackPressed() }

        phoeId=intent.getStringExtra("Phone_ID")
        sessionId=intent.getStringExtra("Session_ID")

        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            val dialogFragment = FragmentEdit.newInstance(sessionId, phoeId)
            supportFragmentManager.beginTransaction()
                .replace(R.id.edit_fragment,dialogFragment)
                .commit()
        }
    }


}
