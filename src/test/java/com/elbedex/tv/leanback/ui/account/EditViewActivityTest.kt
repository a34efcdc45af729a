/*
 * Tests the password change screen reached from the account page. A confirm mismatch and a wrong
 * current password are rejected. A correct change updates the backend and lets the member log in
 * with the new password, and leaving before the reply still completes the change.
 */
package com.elbedex.tv.leanback.ui.account

import android.view.View
import android.widget.EditText
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.account.AccountScreens.accountPage
import com.elbedex.tv.leanback.ui.account.AccountScreens.member
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditViewActivityTest {

    /**
     * Fills old, new and confirm in that order and presses submit, leaving all checks to the
     * screen.
     */
    private fun submit(edit: EditViewActivity, old: String, new: String, confirm: String) {
        edit.findViewById<EditText>(R.id.oldPassword).setText(old)
        edit.findViewById<EditText>(R.id.editPassword).setText(new)
        edit.findViewById<EditText>(R.id.editConfirm).setText(confirm)
        edit.findViewById<View>(R.id.submitPassword).performClick()
    }

    @Test
    fun changedPasswordIsTheOneToLogInWith() {
        val menu = accountPage()
        menu.findViewById<View>(R.id.change_pass).performClick()
        val edit = AppHost.next(menu) as EditViewActivity
        // secret1 is the seeded current password, and the confirm differs from the new password by
        // one character.
        submit(edit, "secret1", "newpass1", "newpass2")
        assertEquals("Not match", edit.findViewById<EditText>(R.id.editConfirm).error)
        submit(edit, "wrong", "newpass1", "newpass1")
        assertTrue(AppHost.runUntil { "Wrong current password" in AppHost.texts(edit) })
        submit(edit, "secret1", "newpass1", "newpass1")
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Password Updated Successfully" })
        // Success closes the screen, and the stored password now matches the new one.
        assertTrue(edit.isFinishing)
        assertEquals("newpass1", member().get("password").asString)

        // A fresh login with the member's phone and the new password must reach profile selection.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editTextPhone).setText("0812345678")
        login.findViewById<EditText>(R.id.editTextPassword).setText("newpass1")
        login.findViewById<View>(R.id.btnLogin).performClick()
        assertTrue(AppHost.next(login) is ProfileActivity)
    }

    @Test
    fun leavingBeforeTheReplyKeepsTheChange() {
        val menu = accountPage()
        menu.findViewById<View>(R.id.change_pass).performClick()
        // Built from the intent the menu fired, so the screen gets the same extras as a real
        // launch.
        val screen = Robolectric.buildActivity(EditViewActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
        // Holding the lock on the backend state keeps its reply back until the screen is
        // destroyed.
        synchronized(AppHost.backend.state()) { // the server answers once the user has gone back
            submit(screen.get(), "secret1", "newpass1", "newpass1")
            screen.get().findViewById<View>(R.id.back).performClick()
            screen.pause().stop().destroy()
        }
        assertTrue(AppHost.runUntil { member().get("password").asString == "newpass1" })
        AppHost.runUntil(1000) { false } // its reply lands on the closed screen
    }
}
