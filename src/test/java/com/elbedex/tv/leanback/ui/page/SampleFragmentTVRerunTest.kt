/*
 * Checks the rerun dialog that a member opens from the menu's Rerun section. rerunDialog() logs
 * in, opens the section, clicks a channel and returns the DialogFragment tagged "dialog". The
 * first test reads the EPG day rows, plays one programme in a PlayerRerunActivity built from the
 * captured intent, and then switches resolution, which must build a new player on the same stream.
 * The other tests cover a channel without reruns and a dialog closed with Back before its EPG
 * arrives.
 */
package com.elbedex.tv.leanback.ui.page

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.Row
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.player.fragment.FragmentRerunList
import com.elbedex.tv.leanback.ui.player.tv.rerun.PlayerRerunActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SampleFragmentTVRerunTest {
    /**
     * Set by rerunDialog() so that a test can later read the intent the menu started after a click
     * in its dialog.
     */
    private lateinit var menu: MenuActivity

    /** The rerun dialog of [channel], opened from the menu's Rerun section. */
    private fun rerunDialog(channel: String): DialogFragment {
        menu = MenuScreens.row(MenuScreens.member(), R.id.cllRerunView)
        MenuScreens.waitFor(menu, channel)
        AppHost.click(menu, channel)
        AppHost.runUntil { menu.supportFragmentManager.findFragmentByTag("dialog") != null }
        return menu.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
    }

    @Test
    fun channelEpgOfFourDaysPlaysAProgrammeAndItsResolutionChoice() {
        val dialog = rerunDialog("Elbe News")
        // Returns null until the child list fragment tagged "Rerun" exists, so runUntil keeps
        // polling instead of failing.
        val rows = { (dialog.childFragmentManager.findFragmentByTag("Rerun") as? FragmentRerunList)?.adapter
            ?.let { a -> (0 until a.size()).map { (a.get(it) as Row).headerItem.name } } }
        val day = 24 * 3600 * 1000L
        // The expected headers are today and the three days before it, formatted yyyy-MM-dd in the
        // default zone, newest first; index 1, for example, is the current time minus 86,400,000
        // ms.
        val days = (0..3).map { SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - it * day)) }
        assertTrue(AppHost.runUntil { rows() == days })
        assertEquals("Elbe News", AppHost.texts(dialog.requireView()).first())

        AppHost.click(dialog.requireView(), "Midday Report")
        val intent = AppHost.started(menu)
        val start = intent.getIntExtra("start_time", 0)
        // The start_time extra is in epoch seconds; read in the Asia/Bangkok zone it must be noon,
        // and the duration of 21600 seconds is the six hours that the stream path also carries.
        assertEquals(LocalTime.of(12, 0), Instant.ofEpochSecond(start.toLong()).atZone(ZoneId.of("Asia/Bangkok")).toLocalTime())
        assertEquals(6 * 3600, intent.getIntExtra("duration", 0))
        // The activity is only created here, so the DPAD_LEFT on the next line reaches the player
        // before start and resume, while it has no programme data yet.
        val rerun = Robolectric.buildActivity(PlayerRerunActivity::class.java, intent).create()
        val player = rerun.get()
        player.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)) // before the answer: nothing to seek
        rerun.start().postCreate(null).resume().visible()
        val stream = { player.exoPlayer?.currentMediaItem?.localConfiguration?.uri?.path }
        // The stream path is built from the channel code, the start in seconds and the duration in
        // seconds.
        assertTrue(AppHost.runUntil { stream() == "/media/rerun/701/${start}_21600.m3u8" })
        assertTrue(AppHost.texts(player).containsAll(listOf("Midday Report", "Rerun 12:00")))

        val first = player.exoPlayer
        player.findViewById<View>(R.id.btn_settingRes).performClick()
        AppHost.runUntil { ShadowDialog.getLatestDialog() != null }
        val choice = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(AppHost.runUntil { AppHost.texts(choice).containsAll(listOf("auto", "480", "720")) })
        AppHost.click(choice, "720")
        // !== requires a new player instance rather than the old one reloaded, still on the same
        // path; the client's logged requests must then show the chosen resolution.
        assertTrue(AppHost.runUntil { player.exoPlayer.let { it != null && it !== first } && stream() == "/media/rerun/701/${start}_21600.m3u8" })
        assertTrue(ShadowLog.getLogsForTag("okhttp.OkHttpClient").any { "channel_code=701" in it.msg && "res=720" in it.msg })
    }

    @Test
    fun channelWithoutRerunsSaysSo() {
        val dialog = rerunDialog("Sport Two")
        assertTrue(AppHost.runUntil { "No reruns today" in AppHost.texts(dialog.requireView()) })
        assertEquals(null, dialog.childFragmentManager.findFragmentByTag("Rerun"))
    }

    @Test
    fun dialogClosedWithBackBeforeItsEpgArrives() {
        menu = MenuScreens.row(MenuScreens.member(), R.id.cllRerunView)
        MenuScreens.waitFor(menu, "Elbe News")
        // The dialog is opened and closed while this test holds the backend state's monitor, so
        // the EPG answer can come only after the dialog is gone; the wait that follows lets that
        // answer land.
        synchronized(AppHost.backend.state()) {
            AppHost.click(menu, "Elbe News")
            AppHost.runUntil { menu.supportFragmentManager.findFragmentByTag("dialog") != null }
            val dialog = menu.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
            dialog.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            AppHost.runUntil { menu.supportFragmentManager.findFragmentByTag("dialog") == null }
        }
        AppHost.runUntil(1000) { false }
        assertEquals(null, menu.supportFragmentManager.findFragmentByTag("dialog"))
    }
}
