package com.elbedex.tv.leanback.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun launcherStartsSplashWithItsVersionText() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(SplashActivity::class.java, Intent(launch)).setup().get()
        assertEquals("168IPTV PUBLIC BETA 0.1.10", activity.findViewById<TextView>(R.id.version_txt).text.toString())
    }
}
