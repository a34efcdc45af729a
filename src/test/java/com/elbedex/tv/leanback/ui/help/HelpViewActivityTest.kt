/*
 * Checks the help screen's contact buttons. Each click must start an ACTION_VIEW intent whose data
 * is a web address while the social network's app is absent, and that app's own link form once its
 * package is installed. The local open function clicks a button and returns the next started
 * intent.
 */
package com.elbedex.tv.leanback.ui.help

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpViewActivityTest {
    @Test
    fun contactPageHandsTheSocialPageToTheAppOrTheBrowser() {
        val help = Robolectric.buildActivity(HelpViewActivity::class.java).setup().get()
        assertTrue(help.getString(R.string.acct_help_body) in AppHost.texts(help))
        fun open(button: Int): Intent {
            help.findViewById<View>(button).performClick()
            return shadowOf(help).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }
        }
        assertEquals("https://www.facebook.com/ExampleTvPage", open(R.id.button_fb).dataString)
        assertEquals("https://chat.example/help", open(R.id.button_line).dataString)
        // Registers a package with that name in Robolectric's package manager, with its
        // application info enabled, so the screen now picks the app link.
        shadowOf(help.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.facebook.katana"; versionCode = 3002850
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.facebook.katana"; enabled = true }
        })
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExampleTvPage", open(R.id.button_fb).dataString)
    }
}
