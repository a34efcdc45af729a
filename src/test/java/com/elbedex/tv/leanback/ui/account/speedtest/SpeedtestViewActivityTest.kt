package com.elbedex.tv.leanback.ui.account.speedtest

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.Assert.assertEquals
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
        val intent = Intent().putExtra("Session_ID", MenuActivity.sessionId)
        val test = Robolectric.buildActivity(SpeedtestViewActivity::class.java, intent).setup().get()
        assertTrue(AppHost.runUntil { test.findViewById<View>(R.id.btn_StartSpeedTest)?.isShown == true })
        test.findViewById<View>(R.id.btn_StartSpeedTest).performClick()
        assertTrue(AppHost.runUntil { test.findViewById<View>(R.id.txt_initialize).isShown })
        assertTrue(AppHost.runUntil(30000) { ShadowDialog.getLatestDialog() is AlertDialog })
        assertEquals("100%", test.findViewById<TextView>(R.id.tvProgress).text.toString())
        val speed = test.findViewById<TextView>(R.id.timeprogress).text.toString()
        assertTrue(speed, Regex("\\d+Mbps").matches(speed))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "SUCCESS" })
        // the result line: the first edge with its final speed in Mbit/s
        val sent = AppHost.backend.state().getAsJsonArray("speedtest_results").last().asJsonObject["results"].asString
        assertTrue(sent, Regex("bkk1:[1-9]\\d*").matches(sent))
        assertEquals("bkk1", AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")["edge_group"].asString)
        assertTrue(test.findViewById<View>(R.id.btn_StartSpeedTest).isShown)
    }
}
