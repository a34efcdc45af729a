package com.elbedex.tv.leanback.ui.account.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric

/**
 * FragmentSoLang, FragmentVersion and FragmentSpe_pin have no host in the app (nothing shows them):
 * each sits alone in a plain activity, made by its own newInstance().
 */
fun host(fragment: Fragment): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
    it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
}
