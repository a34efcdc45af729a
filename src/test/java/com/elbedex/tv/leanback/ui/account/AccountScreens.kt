/*
 * Drives the app, against a freshly reset backend, from login through the menu's Profile row to
 * the account page, and exposes the backend record of member 1001.
 */
package com.elbedex.tv.leanback.ui.account

import android.view.View
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.google.gson.JsonObject
import org.robolectric.Robolectric

/** The way a member reaches the account page: LoginActivity, (profile 2001 chosen) the menu's Profile row. */
object AccountScreens {
    fun member(): JsonObject = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")

    fun accountPage(prepare: () -> Unit = {}): MenuActivity {
        AppHost.freshBackend()
        member().addProperty("current_profile_id", 2001)
        // Runs after the reset and the profile choice but before logging in, so its edits to the
        // member apply from the first request.
        prepare()
        AppHost.logIn()
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.cllProfile).performClick()
        check(AppHost.runUntil { "2023-05-01" in AppHost.texts(menu) }) { "no account page: ${AppHost.texts(menu)}" }
        return menu
    }
}
