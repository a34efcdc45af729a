/*
 * Covers the launch screen: its launcher registration and version text, the update dialog shown
 * when the backend reports a newer version, and the apk download handed to the package installer.
 * It also covers the fallbacks for an unknown stored session, a missing network and a failed guest
 * sign-in. Each test resets the backend through AppHost and launches the splash. The helpers point
 * the app's Retrofit instance at an unreachable or wrong address, advance the main looper past the
 * connection wait, and wait for the update dialog or the next started activity.
 */
package com.elbedex.tv.leanback.ui.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.retrofit.RetrofitClient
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
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun launcherStartsSplashWithItsVersionText() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Confirms that the manifest's launcher entry is SplashActivity, then starts the splash
        // with that same intent.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(SplashActivity::class.java, Intent(launch)).setup().get()
        assertEquals("168IPTV PUBLIC BETA 0.1.10", activity.findViewById<TextView>(R.id.version_txt).text.toString())
    }

    @Test
    fun newerServerVersionAsksToUpdate_ignoreGoesOnAndQuitCloses() {
        val app = AppHost.freshBackend().state().getAsJsonObject("app")
        // With the server's version set to 11 the splash shows its update dialog, which
        // updateDialog() requires.
        app.addProperty("app_leanback_version", 11)
        var splash = AppHost.launch()
        var dialog = updateDialog()
        assertEquals("IGNORE", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // IGNORE lets the app go on to the menu as if no update existed.
        assertEquals(MenuActivity::class.java.name, nextStarted(splash))

        // With this value set, the same dialog offers QUIT instead of IGNORE, and QUIT closes the
        // splash instead of going on.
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
        // The expected bytes are fetched first from the backend's apk path, so the saved file can
        // be compared byte for byte.
        val apk = URL(AppHost.freshBackend().baseUrl().replace("/api/", "/apk/elbedex-leanback-10.apk")).readBytes()
        AppHost.forgetFileProviderRoots()
        AppHost.backend.state().getAsJsonObject("app").addProperty("app_leanback_version", 11)
        val splash = AppHost.launch()
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is ProgressDialog })
        var installer: Intent? = null
        // Polls until an activity start is recorded and keeps the intent it finds.
        assertTrue(AppHost.runUntil { shadowOf(splash).nextStartedActivity.also { installer = it } != null })
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        // The data is a content URI under the app's provider authority, not a plain file path.
        assertEquals("com.elbedex.tv.leanback.provider", installer!!.data!!.authority)
        assertArrayEquals(apk, File(splash.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "168iptv/app.apk").readBytes())
        // The progress dialog shown during the download must be closed by the time the installer
        // is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun unknownStoredSessionFallsBackToAGuestSession() {
        AppHost.freshBackend()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val prefs = context.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        // A session id the backend has never issued.
        prefs.edit().putString(KEY_SESSIONID, "nosuchsession").commit()
        val splash = AppHost.launch()
        assertEquals(MenuActivity::class.java.name, nextStarted(splash))
        val session = prefs.getString(KEY_SESSIONID, "")!!
        // The splash replaced the stored session instead of keeping the unknown id.
        assertNotEquals("nosuchsession", session)
        // The new session belongs to a user the backend marks as a guest.
        val user = AppHost.backend.state().getAsJsonObject("sessions").getAsJsonObject(session).get("user_id").asString
        assertTrue(AppHost.backend.state().getAsJsonObject("users").getAsJsonObject(user).get("is_guest").asBoolean)
    }

    /** No network at start, with a stored session: the splash offers its retry, which goes on once the network is back. */
    @Test
    fun noNetworkAtStartOffersRetry() {
        AppHost.freshBackend()
        val prefs = ApplicationProvider.getApplicationContext<android.app.Application>().getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_SESSIONID, "member-session").commit()
        // Port 1 on the loopback address refuses connections, so every call fails quickly. The
        // launch and the failure both happen inside offline, before the real address is put back.
        val splash = offline("http://127.0.0.1:1/api/") { AppHost.launch().also { connectingFailed(it) } }
        // A failed start leaves the stored session as an empty string rather than removing the
        // key.
        assertEquals("", prefs.getString(KEY_SESSIONID, null))
        // By now offline has restored the real Retrofit instance, so the retry reaches the
        // backend.
        AppHost.click(splash, splash.getString(R.string.retry))
        assertEquals(MenuActivity::class.java.name, nextStarted(splash))
    }

    /** A guest sign-in that fails keeps the splash up: answered with an HTTP error, or unanswered after IGNORE. */
    @Test
    fun failedGuestSignInKeepsTheSplash() {
        val backend = AppHost.freshBackend()
        // a server address where every call is answered 404
        var splash = offline(backend.baseUrl().replace("/api/", "/none/")) { AppHost.launch().also { AppHost.runUntil { ShadowToast.getLatestToast() != null } } }
        assertTrue(ShadowToast.getLatestToast() != null && !splash.isFinishing)
        // A newer version makes the second launch stop at the update dialog before it signs in.
        backend.state().getAsJsonObject("app").addProperty("app_leanback_version", 11)
        splash = AppHost.launch()
        val ignore = updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
        // The IGNORE click starts the guest sign-in, which then meets the refused port and the
        // connection failure.
        offline("http://127.0.0.1:1/api/") { ignore.performClick(); connectingFailed(splash) }
        assertFalse(splash.isFinishing)
    }

    /** A download that fails says so and closes its progress. */
    @Test
    fun failedDownloadSaysSo() {
        AppHost.forgetFileProviderRoots()
        AppHost.freshBackend().state().getAsJsonObject("app").apply {
            // The apk address points at a path with no file, so the download fails.
            addProperty("app_leanback_version", 11); addProperty("app_leanback_apk_url", "{tls}/apk/missing") }
        AppHost.launch()
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The failed download gets up to five seconds to be reported.
        assertTrue(AppHost.runUntil(5000) { ShadowToast.getTextOfLatestToast() == "Update error!" })
        assertTrue(AppHost.runUntil(2000) { !ShadowDialog.getLatestDialog().isShowing })
    }

    /** Runs [block] with the app's calls going to [url] (a closed port is no network). */
    private fun <T> offline(url: String, block: () -> T): T {
        // The instance in use is kept so it can be put back afterwards.
        val online = RetrofitClient.retrofit
        RetrofitClient.retrofit = Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build()
        // The finally block restores the instance even when block throws, so a failed assertion
        // inside does not leave later code pointed at the wrong address.
        try { return block() } finally { RetrofitClient.retrofit = online }
    }

    /** Waits for the splash's connection snackbar and lets its 10 seconds pass. */
    private fun connectingFailed(splash: android.app.Activity) {
        // The collected texts serve as the failure message, so a missing snackbar shows what the
        // screen held instead.
        assertTrue(AppHost.texts(splash).toString(), AppHost.runUntil { "Connecting, please wait..." in AppHost.texts(splash) })
        // Advances the main looper's clock by ten seconds without real waiting, so the snackbar's
        // delayed failure message runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(AppHost.texts(splash).toString(), AppHost.runUntil { "Connecting failed!" in AppHost.texts(splash) })
    }

    private fun updateDialog(): AlertDialog {
        // The update check is asynchronous, so the dialog may appear only after several loop
        // turns.
        assertTrue(AppHost.runUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("INSTALL", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        return dialog
    }

    /**
     * Returns the class name of the next activity the given one started, or null when none starts
     * within the default wait. runUntil's result is ignored here, so the caller's equality check
     * is what reports the null.
     */
    private fun nextStarted(from: android.app.Activity): String? {
        var intent: Intent? = null
        AppHost.runUntil { shadowOf(from).nextStartedActivity.also { intent = it } != null }
        return intent?.component?.className
    }
}
