/*
 * Tests the menu's Settings row for a logged-in member. It covers language choices sent to the
 * backend and read back at the next login, the version check with its download and installer
 * hand-off, and replies that land after the user has left the page. The After method resets the
 * default locale and the menu's static language to English, because the first test switches both
 * to Thai.
 */
package com.elbedex.tv.leanback.ui.setting

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.Locale

/** The menu's Settings row (FragmentSetting) of member 0812345678. */
@RunWith(RobolectricTestRunner::class)
class FragmentSettingTest {
    /**
     * Runs after each test so a Thai locale left by one test never changes the texts another test
     * expects.
     */
    @After
    fun english() {
        Locale.setDefault(Locale.US)
        MenuActivity.myLanguageLocale = "en"
    }

    /**
     * Opens the Settings row of the given menu and returns the menu it shows in.
     */
    private fun settings(menu: MenuActivity) = MenuScreens.row(menu, R.id.cllSetting)

    /**
     * Shown state of each id in the order given, so a whole set of selector marks compares as one
     * list.
     */
    private fun shown(menu: MenuActivity, vararg ids: Int) = ids.map { menu.findViewById<View>(it).isShown }

    @Test
    fun appSubtitleAndAudioLanguagesAreKeptAndShownAtTheNextLogin() {
        val menu = settings(MenuScreens.member())
        menu.findViewById<View>(R.id.thai_A).performClick()
        // The static language changes at once, while the screen texts follow later, hence the wait
        // for the Thai labels.
        assertEquals("th", MenuActivity.myLanguageLocale)
        MenuScreens.waitFor(menu, "ตั้งค่า", "เสียงและภาษา")
        assertTrue(menu.findViewById<View>(R.id.selecter_ST).isShown)
        menu.findViewById<View>(R.id.off_s).performClick()
        menu.findViewById<View>(R.id.Soundtrack).performClick()
        val user = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")
        // Both choices are checked only on the backend's user record, which is polled until both
        // have landed.
        assertTrue(AppHost.runUntil { user["sub_language"].asString == "Off" && user["vod_language"].asString == "Soundtrack" })
        // back to the menu with LEFT: it speaks Thai now
        menu.findViewById<View>(R.id.SoLang).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        MenuScreens.waitFor(menu, "หน้าแรก", "ภาพยนตร์")

        // the next login reads the choices back from the server
        val login = AppHost.logIn()
        // the login keeps the server's choices for the menu (while the user picks a profile)
        val kept = login.getSharedPreferences("SOUNDLANGE", Context.MODE_PRIVATE)
        // The login keeps the choices in the SOUNDLANGE preferences. A menu built afterwards must
        // mark just those two from them.
        assertTrue(AppHost.runUntil { kept.getString("sub_language", null) == "Off" && kept.getString("vod_language", null) == "Soundtrack" })
        val again = settings(Robolectric.buildActivity(MenuActivity::class.java).setup().get())
        assertEquals(listOf(true, false, false, true, false, false), shown(again, R.id.selecter_off, R.id.selecter_th,
            R.id.selecter_en, R.id.selecter_s, R.id.selecter_t, R.id.selecter_e))
    }

    @Test
    fun versionCheckFindsItCurrentThenDownloadsANewerOneForTheInstaller() {
        val menu = settings(MenuScreens.member())
        menu.findViewById<View>(R.id.chVersion).performClick()
        // The version text is matched exactly, leading space included.
        assertTrue(" This is version PUBLIC BETA 0.1.10" in AppHost.texts(menu))
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Already latest version!" })
        assertFalse(menu.findViewById<View>(R.id.sound_ln).isShown)

        AppHost.forgetFileProviderRoots()
        // Raising the backend's version to 11 makes the next check find a newer one and offer it
        // in a dialog.
        AppHost.backend.state().getAsJsonObject("app").addProperty("app_leanback_version", 11)
        menu.findViewById<View>(R.id.chVersion).performClick()
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is AlertDialog })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var installer: Intent? = null
        assertTrue(AppHost.runUntil { shadowOf(menu).nextStartedActivity.also { installer = it } != null })
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer!!.action)
        // The installer gets a content URI of the app's provider. The saved file under the
        // downloads directory must equal, byte for byte, the apk the backend serves.
        assertEquals("com.elbedex.tv.leanback.provider", installer!!.data!!.authority)
        val apk = URL(AppHost.backend.baseUrl().replace("/api/", "/apk/elbedex-leanback-10.apk")).readBytes()
        assertArrayEquals(apk, File(menu.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "elbedex/app.apk").readBytes())

        // a download that fails says so
        AppHost.backend.state().getAsJsonObject("app").addProperty("app_leanback_apk_url", "{tls}/apk/missing")
        menu.findViewById<View>(R.id.chVersion).performClick()
        assertTrue(AppHost.runUntil { ShadowDialog.getLatestDialog() is AlertDialog })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Update error!" })
        AppHost.runUntil(2500) { false } // the download's last step (2 s on) runs within this test
    }

    @Test
    fun leavingBeforeTheRepliesArrive() {
        val menu = settings(MenuScreens.member())
        // The backend's replies wait on this lock. So the Thai subtitle choice and the version
        // check are both still pending when the profile row replaces Settings.
        synchronized(AppHost.backend.state()) { // the server answers once the user has moved on
            menu.findViewById<View>(R.id.thai_s).performClick()
            menu.findViewById<View>(R.id.chVersion).performClick()
            MenuScreens.row(menu, R.id.cllProfile)
        }
        val user = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")
        // The subtitle choice still reaches the server after its page is gone.
        assertTrue(AppHost.runUntil { user["sub_language"].asString == "Thai" })
        AppHost.runUntil(1000) { false } // the replies land after the page is gone
    }
}
