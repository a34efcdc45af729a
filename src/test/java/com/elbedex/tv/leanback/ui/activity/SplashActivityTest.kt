package com.elbedex.tv.leanback.ui.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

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

    @Test
    fun newerServerVersionAsksToUpdate_ignoreGoesOnAndQuitCloses() {
        val app = AppHost.freshBackend().state().getAsJsonObject("app")
        app.addProperty("app_leanback_version", 11)
        var splash = AppHost.launch()
        var dialog = updateDialog()
        assertEquals("IGNORE", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(MenuActivity::class.java.name, nextStarted(splash))

        app.addProperty("app_leanback_days_updated", 30)
        splash = AppHost.launch()
        dialog = updateDialog()
        assertEquals("QUIT", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(AppHost.runUntil { splash.isFinishing })
    }

    /** The stand-in serves its apk over https, as the app's server does. */
    @Test
    fun installDownloadsTheApkAndHandsItToTheInstaller() {
        val apk = URL(AppHost.freshBackend().baseUrl().replace("/api/", "/apk/elbedex-leanback-10.apk")).readBytes()
        AppHost.forgetFileProviderRoots()
        AppHost.backend.state().getAsJsonObject("app").addProperty("app_leanback_version", 11)
        val splash = AppHost.launch()
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is ProgressDialog })
        var installer: Intent? = null
        assertTrue(AppHost.runUntil { shadowOf(splash).nextStartedActivity.also { installer = it } != null })
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertEquals("com.elbedex.tv.leanback.provider", installer!!.data!!.authority)
        assertArrayEquals(apk, File(splash.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "168iptv/app.apk").readBytes())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun unknownStoredSessionFallsBackToAGuestSession() {
        AppHost.freshBackend()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val prefs = context.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_SESSIONID, "nosuchsession").commit()
        val splash = AppHost.launch()
        assertEquals(MenuActivity::class.java.name, nextStarted(splash))
        val session = prefs.getString(KEY_SESSIONID, "")!!
        assertNotEquals("nosuchsession", session)
        val user = AppHost.backend.state().getAsJsonObject("sessions").getAsJsonObject(session).get("user_id").asString
        assertTrue(AppHost.backend.state().getAsJsonObject("users").getAsJsonObject(user).get("is_guest").asBoolean)
    }

    private fun updateDialog(): AlertDialog {
        assertTrue(AppHost.runUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("INSTALL", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        return dialog
    }

    private fun nextStarted(from: android.app.Activity): String? {
        var intent: Intent? = null
        AppHost.runUntil { shadowOf(from).nextStartedActivity.also { intent = it } != null }
        return intent?.component?.className
    }
}
