/*
 * Tests the sound and language fragment hosted on its own. Choosing a player language stores it on
 * the member, and the audio format button toggles a local preference. A choice made just before
 * the fragment is removed must still reach the backend.
 */
package com.elbedex.tv.leanback.ui.account.fragment

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import android.preference.PreferenceManager
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FragmentSoLangTest {
    @Test
    fun playerLanguageIsStoredAndStereoIsWhatThePlayerAsksFor() {
        MenuScreens.member()
        val page = FragmentSoLang.newInstance(MenuActivity.sessionId)
        val screen = host(page)
        val language = screen.findViewById<Button>(R.id.btn_languagePlayer)
        assertTrue(AppHost.runUntil { language.text == "th" })
        language.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.adapter.getView(1, null, it), 1, 1) }
        // The record of member 1001 is read live, so the later assertions see what the backend
        // writes.
        val user = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")
        // Item 1 of the dialog list must come out as Thai, both stored on the member and shown on
        // the button.
        assertTrue(AppHost.runUntil { user["vod_language"].asString == "Thai" && language.text == "Thai" })

        val format = screen.findViewById<Button>(R.id.btn_audioFormat)
        assertEquals("5.1", format.text)
        format.performClick()
        // One click flips 5.1 to Stereo and writes false to use_5.1.
        assertEquals("Stereo", format.text)
        // PlayerActivity sends allow_surround 1 only while this preference holds
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("use_5.1", true))

        // another choice, and the page is left before the server answers
        language.performClick()
        // Holding the backend lock keeps the reply back until the fragment is removed; item 0 of
        // the list is stored as Soundtrack.
        synchronized(AppHost.backend.state()) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.adapter.getView(0, null, it), 0, 0) }
            screen.supportFragmentManager.beginTransaction().remove(page).commitNow()
        }
        assertTrue(AppHost.runUntil { user["vod_language"].asString == "Soundtrack" })
        AppHost.runUntil(1000) { false } // its reply lands after the page is gone
    }
}
