/*
 * Starts the settings screen on its own after a member login and sends a Thai audio choice. It
 * checks that the help panel hides when any other tab is picked. It then follows the version
 * check, on a raised backend version, through the download offer, the progress dialog and the
 * install intent.
 */
package com.elbedex.tv.leanback.ui.setting

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** SettingViewActivity as the settings card of SettingsFragment starts it (no extras), for a logged-in member. */
@RunWith(RobolectricTestRunner::class)
class SettingViewActivityTest {
    @Test
    fun thaiAudioIsSentAsThaiAndANewerVersionIsOfferedForDownload() {
        MenuScreens.member()
        AppHost.forgetFileProviderRoots()
        // Version 11 is set before the screen is built, so the check on the last tab finds a newer
        // one.
        AppHost.backend.state().getAsJsonObject("app").addProperty("app_leanback_version", 11)
        val settings = Robolectric.buildActivity(SettingViewActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.thai).performClick()
        val user = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")
        assertTrue(AppHost.runUntil { user["vod_language"].asString == "Thai" })

        // help, then another tab: the help panel gives way (the last tab checks the version)
        for (tab in listOf(R.id.SoLang, R.id.chInternet, R.id.sPin, R.id.chVersion)) {
            // Help is reopened before every tab, so each tab is proven to hide it, not only the
            // first.
            settings.findViewById<View>(R.id.help).performClick()
            assertTrue(settings.findViewById<View>(R.id.help_ln).isShown)
            settings.findViewById<View>(tab).performClick()
            assertFalse(settings.findViewById<View>(R.id.help_ln).isShown)
        }
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is AlertDialog })
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(settings.getString(R.string.you_want_to_download) in AppHost.texts(offer.window!!.decorView))
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the download starts, then hands the apk to the installer
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is ProgressDialog })
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        assertEquals(24, progress.max)
        // The install intent is polled for, because the download ends after the progress dialog
        // shows.
        assertTrue(AppHost.runUntil { shadowOf(settings).nextStartedActivity?.action == Intent.ACTION_INSTALL_PACKAGE })
    }
}
