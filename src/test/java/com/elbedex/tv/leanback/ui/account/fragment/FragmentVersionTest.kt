/*
 * Tests the version fragment against the backend's app record. An equal version reports that the
 * app is current. A higher one offers a download, and confirming it starts a progress dialog.
 */
package com.elbedex.tv.leanback.ui.account.fragment

import android.app.ProgressDialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FragmentVersionTest {
    @Test
    fun sameVersionIsCurrentAndANewerOneIsDownloaded() {
        MenuScreens.member()
        val current = host(FragmentVersion.newInstance(MenuActivity.sessionId))
        assertTrue(AppHost.runUntil { "Already last version !" in AppHost.texts(current) })

        // Raising app_leanback_version to 11 makes the backend report a newer build than the app's
        // own.
        AppHost.backend.state().getAsJsonObject("app").addProperty("app_leanback_version", 11)
        val newer = host(FragmentVersion.newInstance(MenuActivity.sessionId))
        assertTrue(AppHost.runUntil { newer.getString(R.string.download_update) in AppHost.texts(newer) })
        // The update prompt arrives as an AlertDialog after the text, and its positive button
        // starts the download.
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is AlertDialog })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the download of the stand-in's apk starts
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is ProgressDialog })
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        assertEquals(24, progress.max)
    }
}
