package com.elbedex.tv.leanback.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.arch.core.internal.SafeIterableMap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.KEY_USERMODE
import com.elbedex.tv.leanback.ui.user.login.api.LoginApi
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    private fun user(): JsonObject = AppHost.backend.state().getAsJsonObject("users").getAsJsonObject("1001")

    private fun profiles(): List<String> = user().getAsJsonArray("profiles").map { it.asJsonObject.let { p ->
        listOf("profile_name", "profile_image", "profile_pref_lang", "profile_pref_sub").joinToString("/") { k -> p.get(k).asString }
    } }

    /** Logs member 0812345678 in as LoginCallback does: session stored, then the screen it starts. */
    private fun <T : Activity> start(cls: Class<T>, prepare: () -> Unit = {}): T {
        AppHost.freshBackend()
        prepare()
        val login = LoginApi.Login.loginCallback.userLogin("0812345678", "secret1").execute().body()!!.data
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
            .edit().putString(KEY_SESSIONID, login.session_id).putString(KEY_USERMODE, login.user).commit()
        val intent = Intent(ApplicationProvider.getApplicationContext(), cls)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        return Robolectric.buildActivity(cls, intent).also { controller = it }.setup().get()
    }

    private lateinit var controller: ActivityController<*>

    /** How many observers the LiveData holds. */
    private fun observers(data: LiveData<*>) =
        (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(data) as SafeIterableMap<*, *>).size()

    private fun open(prepare: () -> Unit = {}) = start(ProfileActivity::class.java, prepare).also { waitFor(it, "Somchai") }

    private fun waitFor(a: Activity, text: String) =
        assertTrue("$text not in ${AppHost.texts(a)}", AppHost.runUntil { text in AppHost.texts(a) })

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { AppHost.runUntil(300) { false } }

    /** Clicks the view id of the card titled name in the profile list. */
    private fun card(a: Activity, name: String, id: Int) {
        val list = a.findViewById<ViewGroup>(R.id.profile_recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textview_card_title).text == name }.findViewById<View>(id).performClick()
        AppHost.runUntil(300) { false }
    }

    /** Picks the avatar at index in the avatar grid once it is filled. */
    private fun avatar(a: Activity, index: Int) {
        val grid = a.findViewById<ViewGroup>(R.id.vgv_choose_profile_pic)
        AppHost.runUntil { grid.childCount == 4 }
        grid.getChildAt(index).findViewById<View>(R.id.ll_choose_profile_pic).performClick()
        AppHost.runUntil(300) { false }
    }

    private fun form(a: Activity, name: String, audio: Int, sub: Int) {
        a.findViewById<EditText>(R.id.et_nickname).setText(name)
        a.findViewById<Spinner>(R.id.spinner_audio).setSelection(audio)
        a.findViewById<Spinner>(R.id.spinner_subtitle).setSelection(sub)
    }

    /** Job 9; a member with no profile chosen yet is sent from the menu to the list. */
    @Test
    fun chooseProfileOpensMenu() {
        val menu = start(MenuActivity::class.java)
        val list = AppHost.next(menu)
        assertTrue(list is ProfileActivity)
        waitFor(list, "Add Profile")
        assertEquals(listOf("Who's watching?", "Somchai", "Edit", "Kids", "Edit", "Add Profile"), AppHost.texts(list))
        // a choice the server refuses (the profile went meanwhile) keeps the list; the next opens the menu once
        val kids = user().getAsJsonArray("profiles").remove(1)
        card(list, "Kids", R.id.ll_profile_pic)
        AppHost.runUntil(1000) { false }
        assertNull(shadowOf(list).nextStartedActivity)
        user().getAsJsonArray("profiles").add(kids)
        card(list, "Kids", R.id.ll_profile_pic)
        val chosen = AppHost.next(list)
        assertNull(shadowOf(list).nextStartedActivity)
        assertTrue(chosen is MenuActivity)
        waitFor(chosen, "Kids")
        assertEquals(2002, user().get("current_profile_id").asInt)
    }

    /** Job 10, with the empty-name check. */
    @Test
    fun createProfileWithAvatar() {
        val a = open()
        card(a, "Add Profile", R.id.ll_profile_pic)
        avatar(a, 1)
        click(a, R.id.btn_save)
        assertEquals("Please enter Nickname", ShadowToast.getTextOfLatestToast())
        assertEquals(2, profiles().size)
        form(a, "Nid", 2, 2)
        click(a, R.id.btn_save)
        waitFor(a, "Nid")
        assertEquals(listOf("Who's watching?", "Somchai", "Edit", "Kids", "Edit", "Nid", "Edit", "Add Profile"), AppHost.texts(a))
        assertEquals("Nid/avatar2.png/en/th", profiles()[2])
    }

    /** Job 11: edit one profile (avatar, name, preferences), then delete another; each save acts on its own answer. */
    @Test
    fun editAndDeleteProfile() {
        val a = open()
        card(a, "Kids", R.id.button_edit_profile_pic)
        assertEquals("Kids", a.findViewById<EditText>(R.id.et_nickname).text.toString())
        click(a, R.id.btn_change_avatar)
        avatar(a, 3)
        form(a, "Kiddo", 2, 1)
        click(a, R.id.btn_save)
        waitFor(a, "Kiddo")
        assertEquals("Kiddo/avatar4.png/en/none", profiles()[1])
        card(a, "Somchai", R.id.button_edit_profile_pic)
        // a second save in the visit that the server refuses keeps the form up
        val somchai = user().getAsJsonArray("profiles").remove(0)
        click(a, R.id.btn_save)
        AppHost.runUntil(1000) { false }
        assertTrue(a.findViewById<View>(R.id.et_nickname)?.isShown == true)
        user().getAsJsonArray("profiles").add(somchai)
        click(a, R.id.btn_delete)
        assertTrue(AppHost.runUntil { "Somchai" !in AppHost.texts(a) && "Kiddo" in AppHost.texts(a) })
        assertEquals(listOf("Who's watching?", "Kiddo", "Edit", "Add Profile"), AppHost.texts(a))
        assertEquals(listOf("Kiddo/avatar4.png/en/none"), profiles())
    }

    /**
     * The list resumed again (the user left the app and came back) keeps its card spacing and one
     * observer, and leaves none behind when the edit form takes its place; the form, resumed again
     * too, saves stored preferences that its lists lack as the entries it shows, the lists' first.
     */
    @Test
    fun listResumedAgainThenEditOfUnknownPreferences() {
        val a = open { user().getAsJsonArray("profiles")[1].asJsonObject.apply {
            addProperty("profile_pref_lang", "jp"); addProperty("profile_pref_sub", "jp") } }
        controller.pause().resume().pause().resume()
        AppHost.runUntil(500) { false }
        assertEquals(1, a.findViewById<RecyclerView>(R.id.profile_recycler_view).itemDecorationCount)
        val summary = ViewModelProvider(a as FragmentActivity)[ProfileViewModel::class.java].userSummary
        assertEquals(1, observers(summary))
        card(a, "Kids", R.id.button_edit_profile_pic)
        assertEquals(0, observers(summary))
        controller.pause().resume()
        click(a, R.id.btn_save)
        assertTrue(AppHost.runUntil { profiles()[1] == "Kids/avatar3.png/st/auto" })
    }

    /** The Add Profile card shows while there are fewer than 4 profiles. */
    @Test
    fun fourthProfileTakesTheAddCard() {
        val a = open { user().getAsJsonArray("profiles").add(user().getAsJsonArray("profiles")[1].deepCopy().asJsonObject.apply {
            addProperty("profile_id", 2009); addProperty("profile_name", "Three") }) }
        waitFor(a, "Add Profile")
        card(a, "Add Profile", R.id.ll_profile_pic)
        avatar(a, 0)
        form(a, "Four", 0, 0)
        click(a, R.id.btn_save)
        waitFor(a, "Four")
        assertFalse("Add Profile" in AppHost.texts(a))
        assertEquals("Four/avatar1.png/st/auto", profiles()[3])
    }

    /** A failed call (an avatar list the app cannot read) leaves the screen up instead of crashing it. */
    @Test
    fun failedCallDoesNotCrash() {
        val a = open { AppHost.backend.state().getAsJsonArray("avatars").add(JsonPrimitive("broken")) }
        card(a, "Add Profile", R.id.ll_profile_pic)
        AppHost.runUntil(1000) { false }
        assertEquals(listOf("Choose an avatar"), AppHost.texts(a))
    }
}
