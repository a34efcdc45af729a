/*
 * Robolectric tests that drive the login screen through its views and then check the next
 * activity, the shared preferences and the backend's JSON state. Each test first calls
 * AppHost.freshBackend() and builds a LoginActivity. The private logIn helper types the phone and
 * password and clicks the login button. Results that arrive later are awaited with
 * AppHost.runUntil, and its boolean result is asserted, so a condition that never comes true fails
 * the test instead of hanging it.
 */
package com.elbedex.tv.leanback.ui.user

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.PageHome
import com.elbedex.tv.leanback.ui.page.Pagetest
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun memberLogsInThroughSummaryToProfiles() {
        AppHost.freshBackend()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(login, "0812345678", "secret1")
        // AppHost.next returns the activity started from the login screen, so a successful login
        // must open the profile screen directly.
        val profiles = AppHost.next(login)
        assertEquals(ProfileActivity::class.java, profiles.javaClass)
        val prefs = login.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        // The session id saved in preferences must be a key of the backend's "sessions" object.
        // With the empty default, or an unknown id, getAsJsonObject gives null and the next line
        // fails.
        val session = AppHost.backend.state().getAsJsonObject("sessions").getAsJsonObject(prefs.getString(KEY_SESSIONID, ""))
        assertEquals("1001", session.get("user_id").asString)
        assertFalse(prefs.contains("password")) // the session is kept, never the password
        // "packuser" is filled only once the account summary has come back after login, so it is
        // awaited rather than read at once.
        assertTrue(AppHost.runUntil { prefs.getString("packuser", null) == "Premium" })
        // Both profile names come from the backend's data for this account and must be shown
        // together on the profile screen.
        assertTrue(AppHost.runUntil { AppHost.texts(profiles).containsAll(listOf("Somchai", "Kids")) })
    }

    @Test
    fun emptyFieldsAndWrongPasswordStayOnLogin() {
        AppHost.freshBackend()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.editTextPhone)
        val password = login.findViewById<EditText>(R.id.editTextPassword)
        // Each call below fixes one more field, so each click can show only the next validation
        // error in turn: phone first, then password, then the backend's answer.
        logIn(login, "", "")
        assertEquals(login.getString(R.string.phone_required), phone.error)
        logIn(login, "0812345678", "")
        assertEquals(login.getString(R.string.password_required), password.error)
        logIn(login, "0812345678", "wrong")
        // Wrong credentials pass the local checks, so the error comes from the backend as a toast
        // and must be awaited.
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Wrong phone number or password" })
        assertFalse(login.isFinishing)
        // Zero sessions shows that the rejected login left nothing on the backend.
        assertEquals(0, AppHost.backend.state().getAsJsonObject("sessions").size())
    }

    @Test
    fun languageSwitchReachesTheNextScreens() {
        AppHost.freshBackend()
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertEquals("ENG", controller.get().findViewById<TextView>(R.id.textlang).text)
        // The click switches the language. The activity is fetched again from the controller
        // afterwards rather than reusing the earlier reference.
        controller.get().findViewById<TextView>(R.id.textlang).performClick()
        val thai = controller.get()
        assertEquals("ไทย", thai.findViewById<TextView>(R.id.textlang).text)
        // The chosen locale is also held by three other screens, so a switch made on the login
        // screen reaches them before they are opened.
        assertEquals(listOf("th", "th", "th"), listOf(MenuActivity.myLanguageLocale, Pagetest.myLanguageLocale, PageHome.myLanguageLocale))
        logIn(thai, "0812345678", "secret1")
        val prefs = thai.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        // The days-left text is formatted with the Thai suffix only if the Thai choice is still in
        // effect when the summary is processed after login.
        assertTrue(AppHost.runUntil { prefs.getString("days_left", null)?.endsWith(" วัน") == true })

        // A new login screen starts in Thai because the earlier choice is kept. One click switches
        // it back, showing that the toggle works in both directions and resets the shared locale.
        val back = Robolectric.buildActivity(LoginActivity::class.java).setup()
        back.get().findViewById<TextView>(R.id.textlang).performClick()
        assertEquals("ENG", back.get().findViewById<TextView>(R.id.textlang).text)
        assertEquals("en", PageHome.myLanguageLocale)
    }

    /**
     * The helper only types and clicks and does not wait. Callers follow it with AppHost.next or
     * AppHost.runUntil.
     */
    private fun logIn(login: LoginActivity, phone: String, password: String) {
        login.findViewById<EditText>(R.id.editTextPhone).setText(phone)
        login.findViewById<EditText>(R.id.editTextPassword).setText(password)
        login.findViewById<TextView>(R.id.btnLogin).performClick()
    }
}
