/*
 * Drives the speed-test screen end to end for a member whose session MenuScreens.member() has just
 * opened, waiting on the screen with AppHost.runUntil before each action. The first test follows
 * one run from the start button through the result dialog to the posted result and the edge group
 * stored on the user. The second test checks three things: a repeat run raises exactly one more
 * dialog, a refused upload ends in a toast other than SUCCESS, and a recycled adapter row is made
 * visible again.
 */
package com.elbedex.tv.leanback.ui.account.speedtest

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.adapter.SpeedTestAdapter
import com.google.gson.JsonObject
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpeedtestViewActivityTest {
    @Test
    fun firstEdgeIsMeasuredShownAndSent() {
        MenuScreens.member()
        // The activity reads its session from the "Session_ID" extra, so this must be the session
        // MenuScreens.member() just created.
        val intent = Intent().putExtra("Session_ID", MenuActivity.sessionId)
        val test = Robolectric.buildActivity(SpeedtestViewActivity::class.java, intent).setup().get()
        assertTrue(AppHost.runUntil { test.findViewById<View>(R.id.btn_StartSpeedTest)?.isShown == true })
        test.findViewById<View>(R.id.btn_StartSpeedTest).performClick()
        assertTrue(AppHost.runUntil { test.findViewById<View>(R.id.txt_initialize).isShown })
        // The measurement runs asynchronously, so the result dialog gets 30 seconds rather than
        // the default wait.
        assertTrue(AppHost.runUntil(30000) { ShadowDialog.getLatestDialog() is AlertDialog })
        assertEquals("100%", test.findViewById<TextView>(R.id.tvProgress).text.toString())
        val speed = test.findViewById<TextView>(R.id.timeprogress).text.toString()
        // The speed text is passed as the message, so a failed match shows what was on screen; a
        // decimal value or a missing number fails the pattern.
        assertTrue(speed, Regex("\\d+Mbps").matches(speed))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "SUCCESS" })
        // the result line: the first edge with its final speed in Mbit/s
        val sent = AppHost.backend.state().getAsJsonArray("speedtest_results").last().asJsonObject["results"].asString
        // The posted line is the edge name, a colon and a positive whole number, so a speed of 0
        // fails the pattern.
        assertTrue(sent, Regex("bkk1:[1-9]\\d*").matches(sent))
        // Confirming the dialog also stores the measured edge on the member's user record.
        assertEquals("bkk1", AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")["edge_group"].asString)
        assertTrue(test.findViewById<View>(R.id.btn_StartSpeedTest).isShown)
    }

    @Test
    fun aSecondRunAsksOnceAndAnErrorAnswerIsToldAndTheFirstRowShowsAgainWhenRecycled() {
        MenuScreens.member()
        val intent = Intent().putExtra("Session_ID", MenuActivity.sessionId)
        val test = Robolectric.buildActivity(SpeedtestViewActivity::class.java, intent).setup().get()
        assertTrue(AppHost.runUntil { test.findViewById<View>(R.id.btn_StartSpeedTest)?.isShown == true })
        // a holder that showed a later (hidden) row, given the first row again
        val list = test.findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = list.adapter as SpeedTestAdapter
        val holder = adapter.onCreateViewHolder(list, 0)
        // Binding position 1 first leaves the holder in the state of a later, hidden row, so the
        // next bind must set visibility back rather than keep it.
        adapter.onBindViewHolder(holder, 1)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.rootSpeedTest.visibility)
        // Counts only AlertDialogs among the shown dialogs, so other dialog kinds do not change
        // the tally.
        val dialogs = { ShadowDialog.getShownDialogs().count { it is AlertDialog } }
        test.findViewById<View>(R.id.btn_StartSpeedTest).performClick()
        assertTrue(AppHost.runUntil(30000) { dialogs() == 1 })
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()
        assertTrue(AppHost.runUntil { test.findViewById<View>(R.id.btn_StartSpeedTest).isShown })
        // the second run, whose result the server refuses with an error status
        AppHost.backend.once["play/speedtest_results"] = JsonObject().apply { addProperty("status", "fail"); addProperty("_http", 500) }
        test.findViewById<View>(R.id.btn_StartSpeedTest).performClick()
        assertTrue(AppHost.runUntil(30000) { dialogs() > 1 })
        // A further second with a never-true condition gives a duplicate dialog time to appear
        // before the count is checked as exactly 2.
        AppHost.runUntil(1000) { false }
        assertEquals(2, dialogs())
        // The toast count taken before confirming lets the next wait detect a new toast even if
        // its text repeats an earlier one.
        val toasts = ShadowToast.shownToastCount()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.runUntil { ShadowToast.shownToastCount() > toasts })
        assertNotEquals("SUCCESS", ShadowToast.getTextOfLatestToast())
    }
}
