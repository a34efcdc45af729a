package com.elbedex.tv.leanback.ui.player.tv

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the player shows and plays, and the server's state; shared with the other live screens' tests. */
object LiveScreens {
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** A remote key press (the screens swallow repeats within 150 to 250 ms). */
    fun key(a: Activity, code: Int) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        Thread.sleep(260)
    }

    fun session() = AppHost.backend.state().getAsJsonObject("sessions").entrySet().first().value.asJsonObject
    fun favouriteChannels() = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")
        .getAsJsonObject("favourites").getAsJsonArray("channels").map { it.asString }
}

@RunWith(RobolectricTestRunner::class)
class PlayerTVTestTest {
    private fun shown(p: PlayerTVTest, vararg ids: Int) = ids.map { p.findViewById<View>(it).isShown }

    private fun stream(p: PlayerTVTest) = p.exoPlayer?.currentMediaItem?.localConfiguration?.uri?.path

    /** The progress reports the player has sent (user/play_listener requests). */
    private fun reports() = ShadowLog.getLogsForTag("okhttp.OkHttpClient").count { it.msg.startsWith("--> POST") && "user/play_listener" in it.msg }

    /** Opens the channel from the Live section; [early] runs as soon as the screen is up, before any answer has come. */
    private fun fromLiveSection(channel: String, early: (PlayerTVTest) -> Unit = {}): PlayerTVTest {
        val menu = MenuScreens.row(MenuScreens.member(), R.id.cllLiveView)
        MenuScreens.waitFor(menu, channel)
        AppHost.click(menu, channel)
        val c = Robolectric.buildActivity(PlayerTVTest::class.java, AppHost.started(menu))
        c.create().start().postCreate(null).resume()
        early(c.get())
        return c.visible().get()
    }

    @Test
    fun liveChannelPlaysWithFavouriteCategoryPickerAndSideList() {
        val p = fromLiveSection("Sport One") {
            LiveScreens.key(it, KeyEvent.KEYCODE_DPAD_CENTER)
            it.findViewById<View>(R.id.category).performClick()
            assertEquals(0, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.cat_).adapter!!.itemCount)
            ShadowDialog.getLatestDialog().dismiss()
        }
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/702/auto.m3u8" && LiveScreens.session()["live_channel"].asString == "702" })
        assertEquals(listOf("2", "Sport One"), listOf(LiveScreens.text(p, R.id.text_num), LiveScreens.text(p, R.id.txt_name_ch)))

        assertEquals("Remove from My List", LiveScreens.text(p, R.id.txt_fav))
        p.findViewById<View>(R.id.add_favT).performClick()
        assertTrue(AppHost.runUntil { LiveScreens.text(p, R.id.txt_fav) == "Add to My List" })
        assertFalse("702" in LiveScreens.favouriteChannels())

        p.findViewById<View>(R.id.category).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(AppHost.runUntil { AppHost.texts(dialog) == listOf("Categories", "News", "Sport", "Kids TV") })
        AppHost.click(dialog, "Kids TV")
        val list = p.findViewById<View>(R.id.tvList_Fragment)
        assertTrue(AppHost.runUntil { "Kids Fun" in AppHost.texts(list) })
        LiveScreens.key(p, KeyEvent.KEYCODE_DPAD_CENTER)
        AppHost.click(list, "Kids Fun")
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/704/auto.m3u8" && LiveScreens.text(p, R.id.txt_name_ch) == "Kids Fun" })

        val kids = p.exoPlayer!!
        LiveScreens.key(p, KeyEvent.KEYCODE_DPAD_CENTER)
        // the controls show without the Resolution button, which nothing here wires
        assertEquals(listOf(true, false), shown(p, R.id.category, R.id.btn_settingRes))
        AppHost.click(p.findViewById<View>(R.id.cat_ch1), "Sport One") // the side list keeps the first category
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/702/auto.m3u8" && LiveScreens.text(p, R.id.txt_name_ch) == "Sport One" })
        assertEquals(Player.STATE_IDLE, kids.playbackState) // released, not playing on beside the new one
    }

    /** Next and previous by number; a channel outside the package plays nothing and shows the offline panel, whose retry plays again. */
    @Test
    fun nextPreviousBlockedChannelAndRetry() {
        val p = fromLiveSection("Sport One")
        val offline = p.findViewById<View>(R.id.off_line)
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/702/auto.m3u8" })
        LiveScreens.key(p, KeyEvent.KEYCODE_DPAD_DOWN) // wakes the controller
        LiveScreens.key(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(AppHost.runUntil { LiveScreens.text(p, R.id.txt_name_ch) == "Sport Two" && offline.isShown })
        assertEquals("Not Found VideoLink!: Please contact staff", ShadowToast.getTextOfLatestToast())
        LiveScreens.key(p, KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/702/auto.m3u8" && !offline.isShown })
        val first = p.exoPlayer
        assertTrue(AppHost.runUntil { first!!.playbackState == Player.STATE_READY })
        first!!.pause(); first.play() // ready again, as after a pause or a stall
        assertTrue(AppHost.runUntil(30000) { offline.isShown }) // the stream ends
        // after three channels and two ready states, one report every 30 s
        val before = reports()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(AppHost.runUntil { reports() > before })
        AppHost.runUntil(300) { false }
        assertEquals(before + 1, reports())
        p.findViewById<View>(R.id.btn_retry).performClick()
        assertTrue(AppHost.runUntil { p.exoPlayer !== first && stream(p) == "/media/live/702/auto.m3u8" && !offline.isShown })
        // once the session has expired on the server, a retry's answer holds no channel: the screen stays as it is
        val answers = { ShadowLog.getLogsForTag("okhttp.OkHttpClient").count { it.msg.startsWith("<-- 200") && "play_tv" in it.msg } }
        val asked = answers()
        AppHost.backend.state().getAsJsonObject("sessions").entrySet().clear()
        p.findViewById<View>(R.id.btn_retry).performClick()
        assertTrue(AppHost.runUntil { answers() > asked })
        AppHost.runUntil(300) { false }
        assertEquals("Sport One", LiveScreens.text(p, R.id.txt_name_ch))
    }
}
