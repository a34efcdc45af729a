/*
 * Robolectric tests of DialogSettingMxPlayer, which asks the server's play_vod_legacy endpoint for
 * a content hash's audio and subtitle choices and, on submit, hands the stream to MX Player or
 * opens its store page. A dialog dismissed before its answer arrives must start nothing. open()
 * shows a fresh dialog and waits until its submit button is shown, which marks the choices as
 * loaded. started() polls the shadow activity for the next intent the page started. A history
 * entry added on the server and an installed MX package switch the second submit to a direct
 * launch with a resume position.
 */
package com.elbedex.tv.leanback.ui.player

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.detail.TitleScreens
import com.elbedex.tv.leanback.ui.player.mxplayer.DialogSettingMxPlayer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogSettingMxPlayerTest {

    @Test
    fun listsTheServersChoicesAsksAgainWithThemAndHandsTheStreamToMxPlayerOrItsStorePage() {
        val page = TitleScreens.detail(TitleScreens.member(), "101", "movie")
        // Drops intents started earlier, so the null check below refers only to the dismissed
        // dialog.
        shadowOf(page).clearNextStartedActivities()
        // closed before the server's choices come: they are dropped
        val answers = { ShadowLog.getLogsForTag("okhttp.OkHttpClient").count { it.msg.startsWith("<-- 200") && "play_vod_legacy" in it.msg } }
        val asked = answers()
        val closed = DialogSettingMxPlayer.newInstance("c7e1a0101")
        closed.show(page.supportFragmentManager, "dialog_mx")
        page.supportFragmentManager.executePendingTransactions()
        closed.dismiss()
        page.supportFragmentManager.executePendingTransactions()
        assertTrue(AppHost.runUntil { answers() > asked })
        // Lets the late answer's handler run before checking that it started nothing.
        AppHost.runUntil(300) { false }
        assertEquals(null, shadowOf(page).nextStartedActivity)

        var root = open(page)
        val audio = root.findViewById<RadioGroup>(R.id.toggleMX)
        val subs = root.findViewById<RadioGroup>(R.id.toggleMX2)
        assertEquals(listOf("Thai", "English"), AppHost.texts(audio))
        assertEquals(listOf("None", "Thai", "English"), AppHost.texts(subs))
        // Before any click, the first audio choice and the "None" subtitle are checked.
        assertEquals("Thai", audio.findViewById<RadioButton>(audio.checkedRadioButtonId).text)
        assertEquals("None", subs.findViewById<RadioButton>(subs.checkedRadioButtonId).text)
        AppHost.view(audio, "English").performClick()
        AppHost.view(subs, "Thai").performClick()
        root.findViewById<View>(R.id.btn_submit_mx).performClick()
        // no MX Player on the device: its store page
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", started(page).dataString)
        assertEquals("Please install MX Player", ShadowToast.getTextOfLatestToast())
        // The picked audio and subtitle go into the request's query with res=auto.
        assertTrue(ShadowLog.getLogsForTag("okhttp.OkHttpClient").any { "content_hash=c7e1a0101&res=auto&audio=English&sub=Thai" in it.msg })

        // Position 90 is in seconds; the launch below passes it as 90000 milliseconds.
        AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001").getAsJsonObject("history").add("c7e1a0101", JsonObject().apply {
            addProperty("title_id", "101"); addProperty("content_hash", "c7e1a0101"); addProperty("position", 90); addProperty("time", 1700000000)
        })
        // Once the package is known to the package manager, submit takes the direct MX Player
        // path.
        shadowOf(page.packageManager).installPackage(PackageInfo().apply { packageName = "com.mxtech.videoplayer.ad" })
        root = open(page)
        root.findViewById<View>(R.id.btn_submit_mx).performClick()
        val mx = started(page)
        assertEquals(Intent.ACTION_VIEW, mx.action)
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen", mx.component!!.className)
        assertTrue(mx.dataString!!.endsWith("/media/vod/c7e1a0101/auto.m3u8"))
        assertEquals(90000, mx.getIntExtra("position", -1))
    }

    /** Opens the dialog as DetailViewFragment's play action does when use_mx is set; waits for its choices. */
    private fun open(page: DetailViewActivity): View {
        val dialog = DialogSettingMxPlayer.newInstance("c7e1a0101")
        dialog.show(page.supportFragmentManager, "dialog_mx")
        page.supportFragmentManager.executePendingTransactions()
        val root = dialog.requireDialog().window!!.decorView
        check(AppHost.runUntil { root.findViewById<View>(R.id.btn_submit_mx).isShown }) { "no choices: ${AppHost.texts(root)}" }
        return root
    }

    private fun started(page: DetailViewActivity): Intent {
        var intent: Intent? = null
        // nextStartedActivity hands out each intent once, so the also block keeps it in the local
        // variable.
        check(AppHost.runUntil { shadowOf(page).nextStartedActivity.also { intent = it } != null })
        return intent!!
    }
}
