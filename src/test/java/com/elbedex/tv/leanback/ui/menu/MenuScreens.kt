package com.elbedex.tv.leanback.ui.menu

import android.app.Activity
import android.view.View
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.Row
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** How a user reaches the menu (from the launcher as a guest, or logged in with a profile) and moves in it. */
object MenuScreens {
    /** The menu a guest reaches from the launcher, with Home filled. */
    fun guest(): MenuActivity = (AppHost.next(AppHost.freshBackend().let { AppHost.launch() }) as MenuActivity).also { home(it) }

    /** The menu of member 0812345678, logged in on LoginActivity, with profile 2001 chosen on the server. */
    fun member(prepare: (JsonObject) -> Unit = {}): MenuActivity {
        AppHost.freshBackend()
        val user = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")
        prepare(user)
        AppHost.logIn()
        user.addProperty("current_profile_id", 2001)
        // as the profile screen opens it once a profile is chosen
        controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        return controller.get().also { home(it) }
    }

    lateinit var controller: ActivityController<MenuActivity>

    /** The header names of the rows the menu's page holds (shown or scrolled off). */
    fun rows(menu: MenuActivity): List<String> =
        (menu.supportFragmentManager.findFragmentById(R.id.browseFrameLayout) as RowsSupportFragment).adapter
            .let { a -> (0 until a.size()).map { (a.get(it) as Row).headerItem.name } }

    private fun home(menu: MenuActivity) = waitFor(menu, "Content Providers")

    /** Clicks the left menu's row [id] and lets the page load. */
    fun row(menu: MenuActivity, id: Int): MenuActivity {
        menu.findViewById<View>(id).performClick()
        AppHost.runUntil(1500) { false }
        return menu
    }

    fun waitFor(a: Activity, vararg text: String) =
        check(AppHost.runUntil { AppHost.texts(a).containsAll(text.toList()) }) { "no ${text.toList()} in ${AppHost.texts(a)}" }
}
