/*
 * Robolectric tests of app start against AppHost's local backend. Each test begins from a fresh
 * backend state, launches through the launcher intent and checks the first activity that the
 * launcher screen starts.
 */
package com.elbedex.tv.leanback

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun guestStartSignsInWithTheDeviceAndShowsHomeFromTheServer() {
        val backend = AppHost.freshBackend()
        val menu = AppHost.next(AppHost.launch())
        assertTrue(menu is MenuActivity)
        // Home counts as loaded only once a title and the providers row from the backend are both
        // shown.
        assertTrue(AppHost.runUntil { "The Long Road" in AppHost.texts(menu) && "Content Providers" in AppHost.texts(menu) })
        // single() fails unless exactly one session exists, so a guest start must create one
        // session, tied to the ANDROID_ID that AppHost.launch sets.
        val session = backend.state().getAsJsonObject("sessions").entrySet().single().value.asJsonObject
        assertEquals("a1b2c3d4e5f60718", session.get("device_id").asString)
    }

    @Test
    fun storedMemberSessionGoesToProfiles() {
        // The session is put into the backend state directly, with a user_id, so the stored id
        // belongs to a member.
        AppHost.freshBackend().state().getAsJsonObject("sessions")
            .add("member-session", JsonObject().apply { addProperty("user_id", "1001") })
        // commit writes synchronously, so the stored id is in place before launch reads it.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("FILESHARE_KEY", Context.MODE_PRIVATE)
            .edit().putString("SESSION_ID", "member-session").commit()
        assertTrue(AppHost.next(AppHost.launch()) is ProfileActivity)
    }
}
