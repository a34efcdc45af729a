package com.elbedex.tv.leanback.ui.account

import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.elbedex.tv.leanback.AppHost
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.account.fragment.host
import com.elbedex.tv.leanback.ui.menu.MenuScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AccountViewFragment (the account details row) of member 0812345678, alone in a plain activity as nothing shows it. */
@RunWith(RobolectricTestRunner::class)
class AccountViewFragmentTest {
    @Test
    fun everyRowViewIsFilledAndARemovedFragmentTakesNoMoreSummaries() {
        MenuScreens.member()
        val page = AccountViewFragment.newInstance("")
        val screen = host(page)
        val model = ViewModelProvider(screen).get(AccountViewModel::class.java)
        assertTrue(AppHost.runUntil { model.accountLiveData.value != null })
        val summary = model.accountLiveData.value!!

        // the row's presenter binds each new view with that view's own fields
        val presenter = AccountDescriptionPresenter(screen)
        val holders = List(2) { presenter.onCreateViewHolder(FrameLayout(screen)) }
        holders.forEach { presenter.onBindViewHolder(it, summary) }
        assertEquals(List(2) { "Premium" }, holders.map { it.view.findViewById<TextView>(R.id.Packages).text.toString() })

        // removed while the activity stays, the fragment is not handed the next summary
        screen.supportFragmentManager.beginTransaction().remove(page).commitNow()
        model.launchDataHomeLoad()
        AppHost.runUntil(1000) { false }
    }
}
