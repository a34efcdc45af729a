package com.elbedex.tv.leanback.ui.profile

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.profile.select.SelectProfileFragment

/**
 * Hosts the profile screens in fragment_container and starts from SelectProfileFragment.
 */
class ProfileActivity : FragmentActivity() {

    companion object {
        const val ADD_PROFILE_ID = 99999999
    }

    var fragment: Fragment? = null

    private lateinit var profileViewModel: ProfileViewModel

    private var sharedPreferences: SharedPreferences? = null
    /**
     * This is read from preferences on every access. It is null before onCreate sets
     * sharedPreferences, or when no session id is stored.
     */
    private val sessionId: String?
        get() = sharedPreferences?.getString(KEY_SESSIONID, null)



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        sharedPreferences = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)

        // The factory needs a non-null session id. With no KEY_SESSIONID stored, the !! throws and
        // the activity does not start.
        val viewModelFactory = ProfileViewModelFactory(sessionId!!)
        profileViewModel = ViewModelProvider(this, viewModelFactory).get(ProfileViewModel::class.java)
        // The first fragment is not added to the back stack, so it stays the root.
        showFragment(SelectProfileFragment(), null, "SelectProfileFragment", false, false, null)

    }




    /**
     * showFragment
     *
     * @param fragment            Fragment -> fragment
     * @param args                Bundle -> args of Fragment which need to be set
     * @param tag                 String?    -> tag of fragment, this can be null
     * @param removeCurrent       Boolean -> not used
     * @param addToBackstack Boolean -> should Add this to backstack if it calls from another fragment, that meaning it's not a root Fragment
     * @param fragmentTagsToRemove List<String?>? -> tags of fragments to remove after a delay
     */
    fun showFragment(fragment: Fragment,
                             args: Bundle?,
                             tag: String?,
                             removeCurrent: Boolean, addToBackstack: Boolean,
                             fragmentTagsToRemove: List<String?>?
    ) {
        val FM = supportFragmentManager

        // popBackStackImmediate(tag, 0) pops the entries above the one named tag and leaves that
        // entry on top. It returns false when nothing was popped, and then the given fragment is
        // shown instead.
        if (!FM.popBackStackImmediate(tag, 0)) {
            //fragment is not in the backstack: show the given fragment

            fragment.setArguments(args);
            val fragmentTransaction: FragmentTransaction =
                FM.beginTransaction().replace(R.id.fragment_container, fragment, tag)

            if (addToBackstack) {
                fragmentTransaction.addToBackStack(tag)
            }
            fragmentTransaction.commit();
            // The commit is run now, so the fragment is in place when showFragment returns.
            FM.executePendingTransactions()


        } else {
            //if fragment exist in backstack, it will go here
            val fragmentInBackStack =
                FM.findFragmentByTag(tag) //find fragment in Backstack by tag

            if(fragmentInBackStack != null) {
                fragmentInBackStack.setArguments(args) // set new args, otherwise the old ones stay

                val fragmentTransaction: FragmentTransaction =
                    FM.beginTransaction().replace(R.id.fragment_container, fragmentInBackStack, tag)
                fragmentTransaction.commit();
                FM.executePendingTransactions()

            }
        }

        val handler = Handler(Looper.getMainLooper())
        // Removal runs 2000 ms later on the main thread, after the new fragment is shown. Tags
        // that are null or no longer found are skipped.
        handler.postDelayed({
            if (fragmentTagsToRemove != null) {
                for (tagToRemove in fragmentTagsToRemove) {
                    if(tagToRemove != null) {
                        val fragmentByTag = FM.findFragmentByTag(tagToRemove)//find frag by tag
                        if (fragmentByTag != null) {
                            FM.beginTransaction()
                                .remove(fragmentByTag)
                                .commit();//remove frag
                            FM.executePendingTransactions()
                        }
                    }
                }

            }
        }, 2000)
    }

}
