/*
 * Robolectric tests of the VOD PlayerActivity against the backend's history for user 1001. The
 * film test covers resuming, 10-second seeks, changes of resolution, audio and subtitle, the
 * 30-second progress report, the problem report and closing at the end. The episode tests cover
 * the next-episode overlay with its replay and countdown, the last episode closing with a toast,
 * and a null content hash. player() builds the activity from the intent the detail page started
 * and stores its controller in a field, so a test can destroy it later. choose() drives a settings
 * dialog and returns the choices it listed.
 */
package com.elbedex.tv.leanback.ui.player

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.detail.TitleScreens
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    /** A fresh process: no choice carried over from a title of an earlier test. */
    @Before
    fun freshChoices() {
        // These static choices outlive an activity and carry over between tests in one JVM, so
        // each test starts from auto, with no language or subtitle.
        PlayerActivity.sel_Res = "auto"; PlayerActivity.sel_Lang = ""; PlayerActivity.sel_Sub = ""
    }

    @Test
    fun filmResumesSeeksAsksAgainWithEachChoiceReportsAProblemAndClosesAtItsEnd() {
        val menu = TitleScreens.member()
        // Position 1 is in seconds, so playback resumes at 1000 ms; fwd_10 then moves it to 11000
        // and rew_10 back to 1000.
        history().add("c7e1a0101", JsonObject().apply {
            addProperty("title_id", "101"); addProperty("content_hash", "c7e1a0101"); addProperty("position", 1)
            addProperty("duration", 6720); addProperty("time", 1700000000)
        })
        val page = TitleScreens.detail(menu, "101", "movie")
        page.findViewById<View>(R.id.play_btn).performClick()
        val player = player(AppHost.started(page))
        assertEquals("The Long Road", text(player, R.id.txt_nameVod))
        assertTrue(uri(player).endsWith("/media/vod/c7e1a0101/auto.m3u8"))
        assertEquals(1000, player.exoPlayer!!.currentPosition)
        player.findViewById<View>(R.id.fwd_10).performClick()
        assertEquals(11000, player.exoPlayer!!.currentPosition)
        player.findViewById<View>(R.id.rew_10).performClick()
        assertEquals(1000, player.exoPlayer!!.currentPosition)

        assertEquals(listOf("Auto", "480", "720", "1080"), choose(player, R.id.btn_settingRes, "720"))
        assertTrue(AppHost.runUntil { uri(player).endsWith("/media/vod/c7e1a0101/720.m3u8") })
        // The change of stream keeps the position, compared to the whole second.
        assertEquals(1, player.exoPlayer!!.currentPosition / 1000)
        val recorded = history().getAsJsonObject("c7e1a0101")
        assertEquals(1, recorded.get("position").asInt)
        // The duration is no longer the seeded 6720: it is now the one the player reported for its
        // own stream.
        assertEquals(12, recorded.get("duration").asInt)
        assertEquals(listOf("Thai", "English"), choose(player, R.id.btn_settingLang, "English"))
        assertTrue(AppHost.runUntil { text(player, R.id.btn_settingLang) == "English" })
        assertEquals(listOf("None", "Thai", "English"), choose(player, R.id.btn_settingSub, "Thai"))
        assertTrue(AppHost.runUntil { text(player, R.id.btn_settingSub) == "Thai" })

        // however often it became ready (new choices, seeks), the player reports once every 30 s (paused, so as not to end)
        assertTrue(AppHost.runUntil { player.exoPlayer?.playbackState == Player.STATE_READY })
        player.findViewById<View>(R.id.rew_10).performClick()
        // A second seek makes the player ready once more, the case the single report below checks.
        assertTrue(AppHost.runUntil { player.exoPlayer?.playbackState == Player.STATE_READY })
        player.exoPlayer!!.pause()
        AppHost.runUntil(300) { false }
        val before = reports()
        // Advancing the main looper's clock by 30 s fires the report timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(AppHost.runUntil { reports() > before })
        AppHost.runUntil(300) { false }
        // Exactly one report, though the player became ready several times; a timer started on
        // each ready state would send more.
        assertEquals(before + 1, reports())
        player.exoPlayer!!.play()

        player.findViewById<View>(R.id.btn_report).performClick()
        val report = ShadowDialog.getLatestDialog() as AlertDialog
        // Items 0 and 2 are joined with ", " into the report's error field, as checked below.
        shadowOf(report.listView).performItemClick(0)
        shadowOf(report.listView).performItemClick(2)
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Report received, thank you" })
        val sent = AppHost.backend.state().getAsJsonArray("reports")[0].asJsonObject
        assertEquals("c7e1a0101", sent.get("content_hash").asString)
        assertEquals("Video Problem, Subtitle Problem", sent.get("error").asString)
        // The report's last_position equals the position the history holds.
        assertEquals(history().getAsJsonObject("c7e1a0101").get("position").asInt, sent.get("last_position").asInt)

        // +30 s with the controller hidden passes the end: a film's end closes the player, and a
        // report dialog still open goes with it
        if (player.findViewById<PlayerView>(R.id.video_view).isControllerVisible) player.onBackPressed()
        player.findViewById<View>(R.id.btn_report).performClick()
        val open = ShadowDialog.getLatestDialog()
        player.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(AppHost.runUntil { player.isFinishing })
        // Destroying the activity must dismiss the report dialog that is still open.
        controller.destroy()
        assertFalse(open.isShowing)
    }

    @Test
    fun episodeEndsInTheNextEpisodeOverlayWhichPlaysTheNextOne() {
        val menu = TitleScreens.member()
        // This episode resumes at 6 s.
        history().add("c7e1a0201", JsonObject().apply {
            addProperty("title_id", "201"); addProperty("content_hash", "c7e1a0201"); addProperty("position", 6)
            addProperty("duration", 2700); addProperty("time", 1700000000)
        })
        val page = TitleScreens.detail(menu, "201", "series")
        AppHost.click(page.window.decorView, "The Flood")
        val player = player(AppHost.started(page))
        assertEquals("S1 E1: The Flood", text(player, R.id.txt_subnameVod))
        assertTrue(player.findViewById<View>(R.id.btn_next).isShown)
        // Waits up to 30 s for the short stream to end and the overlay to show.
        assertTrue(AppHost.runUntil(30000) { player.findViewById<View>(R.id.Change_Ep).isShown })
        assertEquals("Play Episode 2", text(player, R.id.textEp))
        // While the overlay shows, the player has been released.
        assertNull(player.exoPlayer)
        // Reaching the end wrote a newer time into the history.
        assertTrue(history().getAsJsonObject("c7e1a0201").get("time").asLong > 1700000000)

        // replay: from the beginning, not the resume point, and the ring stops with the overlay
        player.findViewById<View>(R.id.icon_replay).performClick()
        assertEquals(0, player.exoPlayer!!.currentPosition)
        // pStatus is read twice, 600 ms apart; an equal value means the overlay's ring stopped
        // when replay was clicked.
        Thread.sleep(200)
        val ring = player.pStatus
        Thread.sleep(600)
        assertEquals(ring, player.pStatus)
        assertTrue(AppHost.runUntil(30000) { player.findViewById<View>(R.id.Change_Ep).isShown })
        shadowOf(player).clearNextStartedActivities()
        var next: Intent? = null
        // With no click, the overlay's countdown starts the next episode by itself and closes this
        // player.
        assertTrue(AppHost.runUntil(30000) { shadowOf(player).nextStartedActivity?.also { next = it } != null })
        assertEquals("c7e1a0202", next!!.getStringExtra("URI_LINK_KEY"))
        assertEquals("series", next!!.getStringExtra("TITLE_TYPE_KEY"))
        assertTrue(player.isFinishing)
    }

    @Test
    fun lastEpisodeEndsWithoutAnOverlayAndAMissingHashClosesThePlayer() {
        val page = TitleScreens.detail(TitleScreens.member(), "201", "series")
        // "Return" is the series' last episode, listed on the Season 2 tab.
        AppHost.click(page.window.decorView, "Season 2")
        assertTrue(AppHost.runUntil { "Return" in AppHost.texts(page) })
        AppHost.click(page.window.decorView, "Return")
        val player = player(AppHost.started(page))
        assertFalse(player.findViewById<View>(R.id.btn_next).isShown)
        // With no next episode, the end closes the player and shows the toast checked below.
        assertTrue(AppHost.runUntil(30000) { player.isFinishing })
        assertEquals("No more episodes!", ShadowToast.getTextOfLatestToast())
        assertFalse(player.findViewById<View>(R.id.Change_Ep).isShown)

        // DetailViewActivity hands on the hash it holds, which may be null
        val intent = Intent(page, PlayerActivity::class.java).putExtra("TITLE_TYPE_KEY", "movie")
            .putExtra("CLICK_FROM", "play").putExtra("URI_LINK_KEY", null as String?)
        val none = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertTrue(none.isFinishing)
        assertEquals("Not Found VideoLink from extras!: Please contact staff", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The history object is live backend state, so edits to it change what the server answers.
     */
    private fun history() = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001").getAsJsonObject("history")

    private fun text(a: PlayerActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The progress reports the player has sent (user/play_listener requests). */
    private fun reports() = ShadowLog.getLogsForTag("okhttp.OkHttpClient").count { it.msg.startsWith("--> POST") && "user/play_listener" in it.msg }

    /**
     * When no media item is loaded, the null uri turns into "null", so endsWith checks fail and
     * runUntil keeps polling.
     */
    private fun uri(a: PlayerActivity) = a.exoPlayer?.currentMediaItem?.localConfiguration?.uri.toString()

    /**
     * Set by player() and destroyed by the film test, so its report dialog can be checked after
     * the activity is gone.
     */
    private lateinit var controller: ActivityController<PlayerActivity>

    private fun player(intent: Intent): PlayerActivity {
        controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val player = controller.get()
        // The title text fills in only once playback data has arrived, so an empty name means no
        // playback.
        check(AppHost.runUntil { text(player, R.id.txt_nameVod).isNotEmpty() }) { "no playback: ${AppHost.texts(player)}" }
        return player
    }

    /** Opens a settings dialog from its button, picks [choice] and returns the choices it listed. */
    private fun choose(player: PlayerActivity, button: Int, choice: String): List<String> {
        player.findViewById<View>(button).performClick()
        player.supportFragmentManager.executePendingTransactions()
        // The dialog the button opened is the last fragment added.
        val root = (player.supportFragmentManager.fragments.last() as DialogFragment).requireDialog().window!!.decorView
        check(AppHost.runUntil { choice in AppHost.texts(root) }) { "no $choice in ${AppHost.texts(root)}" }
        // Resolution has its own list; language and subtitle dialogs share list_laguages.
        val listed = AppHost.texts(root.findViewById<View>(if (button == R.id.btn_settingRes) R.id.list_resolution else R.id.list_laguages))
        AppHost.click(root, choice)
        return listed
    }
}
