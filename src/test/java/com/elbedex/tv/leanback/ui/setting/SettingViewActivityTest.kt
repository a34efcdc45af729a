package com.elbedex.tv.leanback.ui.setting

import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** SettingViewActivity as the settings card of SettingsFragment starts it (no extras), for a logged-in member. */
@RunWith(RobolectricTestRunner::class)
class SettingViewActivityTest {
    @Test
    fun thaiAudioIsSentAsThaiAndANewerVersionIsOfferedForDownload() {
        MenuScreens.member()
        AppHost.backend.state().getAsJsonObject("app").addProperty("app_leanback_version", 11)
        val settings = Robolectric.buildActivity(SettingViewActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.thai).performClick()
        val user = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")
        assertTrue(AppHost.runUntil { user["vod_language"].asString == "Thai" })

        settings.findViewById<View>(R.id.chVersion).performClick()
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is AlertDialog })
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(settings.getString(R.string.you_want_to_download) in AppHost.texts(offer.window!!.decorView))
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the download starts (its HTTPS connection is beyond this host's http stand-in)
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is ProgressDialog })
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        assertEquals(24, progress.max)
    }
}
