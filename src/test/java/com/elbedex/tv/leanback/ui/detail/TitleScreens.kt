package com.elbedex.tv.leanback.ui.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** The ways a user reaches the title screens: signed in (LoginActivity, then the menu) or as a guest. */
object TitleScreens {
    fun member(): Activity {
        AppHost.freshBackend()
        AppHost.logIn()
        // the profile chosen, the menu opens as the profile screen opens it
        return Robolectric.buildActivity(MenuActivity::class.java).setup().get()
    }

    fun guest(): Activity {
        AppHost.freshBackend()
        return AppHost.next(AppHost.launch())
    }

    fun detailAnswers() =
        ShadowLog.getLogsForTag("okhttp.OkHttpClient").count { it.msg.startsWith("<-- 200") && "title_details_legacy" in it.msg }

    /**
     * The title's page as the cards of the menu open it, once the server's details are shown: the
     * page asks for them on create and again on resume, and both answers land before a test acts.
     */
    fun detail(from: Activity, titleId: String, type: String): DetailViewActivity {
        val asked = detailAnswers()
        val intent = Intent(from, DetailViewActivity::class.java).putExtra("TITLE_ID_KEY", titleId).putExtra("TYPE", type)
        val detail = Robolectric.buildActivity(DetailViewActivity::class.java, intent).setup().get()
        check(AppHost.runUntil { detail.findViewById<View>(R.id.topLayout).isShown && detailAnswers() >= asked + 2 }) { "no details: ${AppHost.texts(detail)}" }
        AppHost.runUntil(500) { false }
        return detail
    }
}
