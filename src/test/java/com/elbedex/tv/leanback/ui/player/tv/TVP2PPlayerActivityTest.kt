/*
 * Robolectric tests of TVP2PPlayerActivity, started with the extras a favourite channel list uses
 * and played against the backend's live channels. The first test covers the stream, guide line,
 * debug view, resolution, channel list panel, a failing guide, a skippable pre-roll ad on zaps and
 * restarting at the stream's end. The second test covers the server's refusals, a four-digit
 * channel number and a session limit. type() sends each digit through LiveScreens.key, which waits
 * 260 ms so the screen does not swallow it as a repeat. stream() reads the path of the media item
 * from the PlayerView's player.
 */
package com.elbedex.tv.leanback.ui.player.tv

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import com.elbedex.tv.leanback.ui.player.tv.LiveScreens.key
import com.elbedex.tv.leanback.ui.player.tv.LiveScreens.text
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TVP2PPlayerActivityTest {
    private fun stream(p: TVP2PPlayerActivity) =
        p.findViewById<PlayerView>(R.id.video_view).player?.currentMediaItem?.localConfiguration?.uri?.path

    /** As AccountFragment's favourite channel list starts it, for member 0812345678. */
    private fun launch(channel: String, name: String): TVP2PPlayerActivity {
        // Signs in first, so the server knows the session the player asks with.
        MenuScreens.member()
        val intent = Intent(ApplicationProvider.getApplicationContext(), TVP2PPlayerActivity::class.java)
            .putExtra("channel_id", channel).putExtra("channel_name", name).putExtra("user_mode", "1").putExtra("cat_position", "0")
        return Robolectric.buildActivity(TVP2PPlayerActivity::class.java, intent).setup().get()
    }

    /**
     * Digit keycodes are consecutive, so '4' maps to KEYCODE_0 + 4, which is KEYCODE_4.
     */
    private fun type(p: TVP2PPlayerActivity, digits: String) = digits.forEach { key(p, KeyEvent.KEYCODE_0 + (it - '0')) }

    @Test
    fun playsZapsWithPreRollAndChangesResolutionAndChannel() {
        val p = launch("701", "Elbe News")
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/701/auto.m3u8" })
        // The guide line is "start - end : programme", with the programme picked by the current
        // time.
        assertTrue(AppHost.runUntil { text(p, R.id.time).matches(Regex("\\d\\d:\\d\\d - \\d\\d:\\d\\d : (Night News|Morning News|Midday Report|Evening News|World Tonight)")) })
        assertEquals("Elbe News", text(p, R.id.text2))

        // The controls are brought up with ENTER before a button on them is clicked.
        key(p, KeyEvent.KEYCODE_ENTER)
        p.findViewById<View>(R.id.btn_report).performClick()
        assertTrue(AppHost.runUntil { p.findViewById<View>(R.id.viewDebug).isShown && "playbackState" in text(p, R.id.debugString) })
        key(p, KeyEvent.KEYCODE_BACK)
        key(p, KeyEvent.KEYCODE_ENTER)
        p.findViewById<View>(R.id.setting).performClick()
        // Only waits for the dialog; whether it came is checked by the texts below.
        AppHost.runUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(AppHost.runUntil { listOf("auto", "480", "720").all { it in AppHost.texts(dialog) } })
        AppHost.click(dialog, "480")
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/701/480.m3u8" })

        // DPAD_UP opens the channel list panel.
        key(p, KeyEvent.KEYCODE_DPAD_UP)
        val list = p.findViewById<View>(R.id.frame_listTv)
        assertTrue(AppHost.runUntil { AppHost.texts(list).containsAll(listOf("Favorites", "Sport One", "News", "Elbe News")) })
        AppHost.click(list, "Sport One")
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/702/auto.m3u8" && text(p, R.id.text2) == "Sport One" })
        key(p, KeyEvent.KEYCODE_BACK) // closes the panels
        // the programme guide answers an HTTP error: the channel plays on
        AppHost.backend.once["livetv/nowplaying"] = JsonObject().apply { addProperty("status", "fail"); addProperty("_http", 500) }
        val failed = { ShadowLog.getLogsForTag("okhttp.OkHttpClient").count { it.msg.startsWith("<-- 500") && "livetv/nowplaying" in it.msg } }
        val guides = failed()
        key(p, KeyEvent.KEYCODE_DPAD_LEFT)
        // Elbe News comes back at 480, the resolution chosen for it earlier, and the failing guide
        // answer is logged.
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/701/480.m3u8" && text(p, R.id.text2) == "Elbe News" && failed() > guides })
        AppHost.runUntil(300) { false }
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/702/auto.m3u8" })

        // Once pre_roll has a vid_link, the next zap plays the ad first; {base} stands for the
        // backend's address.
        AppHost.backend.state().getAsJsonObject("settings").getAsJsonObject("pre_roll").addProperty("vid_link", "{base}/media/ad/promo.m3u8")
        // Channel number 4 is Kids Fun, id 704.
        type(p, "4")
        val message = p.findViewById<android.widget.TextView>(R.id.video_message_view)
        assertTrue(AppHost.runUntil { stream(p) == "/media/ad/promo.m3u8" && message.isShown && message.text.startsWith("You can skip this ad in") })
        assertTrue(AppHost.runUntil { message.text.toString() == "Skip Ad" })
        // live_at is reset so the check below can see the new channel reported after the ad.
        LiveScreens.session().addProperty("live_at", 0)
        message.performClick()
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/704/auto.m3u8" && text(p, R.id.text2) == "Kids Fun" })
        // the channel after the ad is reported as watched at once, as the guide and reports go on
        assertTrue(AppHost.runUntil(3000) { LiveScreens.session()["live_at"].asLong > 0 })
        assertEquals("704", LiveScreens.session()["live_channel"].asString)

        // the zap's ad has played: the next channel plays straight away
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(AppHost.runUntil { text(p, R.id.text2) == "Elbe News" })
        assertEquals("/media/live/701/480.m3u8", stream(p))
        // a second pre-roll counts down again
        type(p, "2")
        assertTrue(AppHost.runUntil { stream(p) == "/media/ad/promo.m3u8" && message.isShown && message.text.startsWith("You can skip this ad in") })
        assertTrue(AppHost.runUntil { message.text.toString() == "Skip Ad" })
        message.performClick()
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/702/auto.m3u8" })
        // after all these channels, one end of the stream starts it once
        val plays = { ShadowLog.getLogsForTag("Link++").size }
        val before = plays()
        assertTrue(AppHost.runUntil(30000) { plays() > before })
        AppHost.runUntil(500) { false }
        // Exactly one restart, though several channels were played before the stream ended.
        assertEquals(before + 1, plays())
    }

    /** A refused channel, the view_allowed block, the server's package and session messages, and a four-digit number. */
    @Test
    fun refusalsAndFourDigitNumbers() {
        // a channel the server no longer has: its refusal says why, and the remote opens the info bar
        val gone = launch("799", "Old Channel")
        // Channel 799 is unknown to the server, whose reason is shown as it came.
        assertTrue(AppHost.runUntil { gone.findViewById<View>(R.id.view_current_package).isShown && text(gone, R.id.texterror) == "channel_not_found" })
        key(gone, KeyEvent.KEYCODE_ENTER)
        assertTrue(gone.findViewById<View>(R.id.linearLayout2).isShown)

        val p = launch("703", "Sport Two")
        assertTrue(AppHost.runUntil { text(p, R.id.checkCh) == "Your package does not include this channel" && p.findViewById<View>(R.id.checkCh).isShown })
        // A refused channel gets no guide entry, so the time line shows "Unknown Program".
        assertEquals("Unknown Program", text(p, R.id.time))

        val error = p.findViewById<View>(R.id.view_current_package)
        type(p, "3")
        assertTrue(AppHost.runUntil { error.isShown && text(p, R.id.texterror) == "Your package does not include this channel" })

        // Renumbering Kids Fun to 1004 lets a four-digit number be typed.
        AppHost.backend.state().getAsJsonArray("channels").map { it as JsonObject }.first { it["channel_id"].asString == "704" }.addProperty("channel_number", 1004)
        // Of the five digits, only the first four, 1004, are kept; the fifth is ignored.
        type(p, "10045")
        assertEquals("1004", text(p, R.id.textAlert))
        assertTrue(AppHost.runUntil { stream(p) == "/media/live/704/auto.m3u8" && text(p, R.id.text2) == "Kids Fun" && !error.isShown })

        val sessions = AppHost.backend.state().getAsJsonObject("sessions")
        // Two more sessions of user 1001 watching 702 now, added to this device's own session,
        // bring the count the server checks up to three.
        for (s in listOf("other-tv-1", "other-tv-2")) sessions.add(s, JsonObject().apply {
            addProperty("user_id", "1001"); addProperty("live_at", System.currentTimeMillis() / 1000); addProperty("live_channel", "702") })
        type(p, "2")
        assertTrue(AppHost.runUntil { error.isShown && text(p, R.id.texterror).startsWith("Too many devices are watching on this account") })
    }
}
