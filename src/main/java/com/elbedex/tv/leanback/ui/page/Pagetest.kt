/*
 * Runs a leanback TV screen with a side navigation menu fragment in nav_fragment and a content
 * fragment in main_FL, swapping the content fragment through fragmentReplacer when a category
 * label is clicked or the menu reports a selection. The menu reports back through the listener
 * interfaces this activity implements: switchFragment changes the content and onStateChanged
 * reports its expanded state, while content fragments call navMenuToggle to reopen it. stateMenu
 * records whether the menu is open and decides what Back does. onAttachFragment must hand each
 * fragment its callbacks as it attaches, before that fragment can use them.
 */
package com.elbedex.tv.leanback.ui.page

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.BackgroundManager

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ilnterface.FragmentChangeListener
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.ilnterface.NavigationStateListener
import com.elbedex.tv.leanback.ilnterface.NavigationlayoutCallback
import com.elbedex.tv.leanback.ilnterface.TogglePinView
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.LanguageLocale
import com.elbedex.tv.leanback.ui.account.FragmentAccount
import com.elbedex.tv.leanback.ui.interest.FragmentMainInterest
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.elbedex.FragmentMainElbeDex
import com.elbedex.tv.leanback.ui.elbedex.Fragmentlivebox
import com.elbedex.tv.leanback.ui.mylist.Mylist_Fragment
import com.elbedex.tv.leanback.ui.navigation.NavigationMenu
import com.elbedex.tv.leanback.ui.page.vod.SampleFragment
import com.elbedex.tv.leanback.ui.search.SearchActivity
import com.elbedex.tv.leanback.ui.setting.FragmentSetting
import com.elbedex.tv.leanback.ui.setting.SettingViewActivity

/**
 * Top-level, so it outlives any single Pagetest instance in the process; onResume restarts the
 * activity only while it equals 1 and raises it to 2 on that pass.
 */
var count=1

/**
 * Top-level and shared; closePinView sets it to 0 while showSpecialMov is true and back to its
 * starting value 8 when it is false.
 */
var special_ID=8

class Pagetest : FragmentActivity(), NavigationStateListener, FragmentChangeListener,
    NavigationMenuCallback, NavigationlayoutCallback ,TogglePinView {

    /**
     * Attached to this window in onCreate, and the same instance is passed to every sample, TV,
     * rerun and sport fragment this activity builds.
     */
    lateinit var mBackgroundManager: BackgroundManager
    private lateinit var navMenuFragment: NavigationMenu
    private lateinit var homeFragment: SampleFragmentHome
    private var sharedPreferences: SharedPreferences? = null
    private var currentSelectedFragment = "Homepage"
    /**
     * Holds "open" or "close"; navMenuToggle and onStateChanged write it, and onKeyDown reads it
     * to decide what Back does. It starts as "open" because onCreate opens the menu.
     */
    var stateMenu = "open"

    /**
     * In this activity it is only read, by onKeyDown: while it is "open", Back on an open menu is
     * consumed without showing the quit dialog.
     */
    var notificationOpen = "close"


    companion object{
        const val showTitles = 20
        /**
         * Filled in onCreate from shared preferences; the !! there throws when no session id is
         * stored, so the activity cannot start without one.
         */
        var sessionId = ""
        /**
         * Delegates to MenuActivity's companion property, so reads and writes here go to the same
         * value MenuActivity holds.
         */
        var myLanguageLocale by MenuActivity.Companion::myLanguageLocale


        // for special movies page
        var showSpecialMov by MenuActivity.Companion::showSpecialMov

    }

    /**
     * The window feature must be requested before setContentView, and the views must exist before
     * fragments go into their containers. The background manager is attached before homeFragment
     * receives it. After that the menu is initialised and opened, the category labels get click
     * handlers, and this activity registers with SettingViewActivity so that it can receive
     * closePinView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_sample)
        sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // For Language Settings
        val languageTosave = LanguageLocale(this)
        // Stores the saved locale in the shared MenuActivity property; SampleFragmentHome picks
        // Thai names only when it is "th".
        myLanguageLocale = languageTosave.loadLocale()

        sessionId =
            getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)?.getString(KEY_SESSIONID, null)!!
        /**
         *  setup the Navigation menu fragment and replace it in the container
         * */
        navMenuFragment = NavigationMenu()
        val menuContainer = findViewById<FrameLayout>(R.id.nav_fragment)
        fragmentReplacer(menuContainer.id, navMenuFragment)


        /**
         *  setup the background manager for sharing the background between activity and fragments
         * */
        mBackgroundManager = BackgroundManager.getInstance(this)
        mBackgroundManager.attach(window)
        homeFragment = SampleFragmentHome("home", mBackgroundManager)
        val container = findViewById<FrameLayout>(R.id.main_FL)
        fragmentReplacer(container.id, homeFragment)

        navMenuFragment.initdata()
        // Starts with the menu open, which also sets stateMenu to "open" and moves focus to
        // nav_fragment.
        navMenuToggle(true)

        initWidget()
        SettingViewActivity.setTogglePinViewListener(this)
    }


    /**
     * Each of the six labels txt1 to txt6 builds a new fragment on every click and swaps it into
     * main_FL, so earlier instances are replaced, not reused. The labels differ only in the
     * fragment class and the first constructor argument.
     */
    private fun initWidget() {
        findViewById<TextView>(R.id.txt1).setOnClickListener {
            val homefragment = SampleFragmentHome("home", mBackgroundManager)
            val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
            fragmentReplacer(containerfragment.id, homefragment)
        }

        findViewById<TextView>(R.id.txt2).setOnClickListener {
            val moviefragment = SampleFragment("movie", mBackgroundManager)
            val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
            fragmentReplacer(containerfragment.id, moviefragment)
        }

        findViewById<TextView>(R.id.txt3).setOnClickListener {
            val moviefragment = SampleFragment("series", mBackgroundManager)
            val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
            fragmentReplacer(containerfragment.id, moviefragment)
        }

        findViewById<TextView>(R.id.txt4).setOnClickListener {
            val tvfragment = SampleFragmentTV("livetv", mBackgroundManager)
            val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
            fragmentReplacer(containerfragment.id, tvfragment)
        }

        findViewById<TextView>(R.id.txt5).setOnClickListener {
            // The sport fragment receives the session id in the place where the others receive a
            // category string.
            val sportfragment = SportFragmentOld(sessionId, mBackgroundManager)
            val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
            fragmentReplacer(containerfragment.id, sportfragment)
        }
        findViewById<TextView>(R.id.txt6).setOnClickListener {
            val rerunfragment = SampleFragmentTVRerun("livetv", mBackgroundManager)
            val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
            fragmentReplacer(containerfragment.id, rerunfragment)
        }


    }

    /**
     * No back-stack entry is added, so the Back key has no fragment history to pop; onKeyDown
     * handles Back instead.
     */
    private fun fragmentReplacer(frameRes: Int, fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(frameRes, fragment)
            .commit()
    }

    /**
     * Acts only when the menu collapses: focus leaves nav_fragment, navAnimation runs, the closed
     * background is shown and stateMenu becomes "close". None of the branches below touch main_FL;
     * content changes happen only in switchFragment.
     */
    override fun onStateChanged(expanded: Boolean, lastSelected: String?) {
        if (!expanded) {
            findViewById<FrameLayout>(R.id.nav_fragment).clearFocus()

            navAnimation()

            findViewById<FrameLayout>(R.id.nav_fragment).setBackgroundResource(R.drawable.ic_nav_bg_closed)
            stateMenu = "close"
            when (currentSelectedFragment) {

                getString(R.string.search) -> {
                    currentSelectedFragment = getString(R.string.search)
                }
                getString(R.string.homepage) -> {
                    val homefragment = SampleFragmentHome("home", mBackgroundManager)
                    currentSelectedFragment = getString(R.string.homepage)
                }
                "Interest" -> {

                }
                getString(R.string.seriespage) -> {

                }
                "ElbeDex+" -> {

                }
                "MyList" -> {

                }

                getString(R.string.reruntvpage) -> {

                }

            }


        }

    }

    /**
     * Literal names and string resources are mixed. Homepage shows cat_menu; Interest, ElbeDex+
     * and MyList hide it; settings, UserInfo and Spacial leave it as it is. Unknown names do
     * nothing.
     */
    override fun switchFragment(fragmentName: String?) {
        // Branches are tried top to bottom. Search leaves main_FL as it is and starts
        // SearchActivity on top; the series and rerun branches are empty, and every other handled
        // name replaces main_FL through fragmentReplacer.
        when (fragmentName) {

            getString(R.string.search) -> {

                val myIntent = Intent(this, SearchActivity::class.java)

                startActivity(myIntent)

            }


            getString(R.string.homepage) -> {
                val homefragment = SampleFragmentHome("home", mBackgroundManager)

                val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
                fragmentReplacer(containerfragment.id, homefragment)
                val lyt = findViewById<LinearLayout>(R.id.cat_menu)
                lyt.beVisible()
            }
            "Interest" -> {
                val interestfragment = FragmentMainInterest()
                val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
                fragmentReplacer(containerfragment.id, interestfragment)
                val lyt = findViewById<LinearLayout>(R.id.cat_menu)
                lyt.beGone()

            }
            getString(R.string.seriespage) -> {
            }
            "ElbeDex+" -> {

                val liveboxfragment = FragmentMainElbeDex()
                val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
                fragmentReplacer(containerfragment.id, liveboxfragment)
                val lyt = findViewById<LinearLayout>(R.id.cat_menu)
                lyt.beGone()

            }

            "MyList" -> {
                val playlistfragment = Mylist_Fragment()
                val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
                fragmentReplacer(containerfragment.id, playlistfragment)
                val lyt = findViewById<LinearLayout>(R.id.cat_menu)
                lyt.beGone()

            }

            getString(R.string.reruntvpage) -> {
            }

            "settings" -> {
                val settingfragment = FragmentSetting()
                val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
                fragmentReplacer(containerfragment.id, settingfragment)
            }
            "UserInfo" -> {
                val settingfragment = FragmentAccount()
                val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
                fragmentReplacer(containerfragment.id, settingfragment)
            }

            "Spacial" -> {
                val moviefragment = SampleFragment("xxx", mBackgroundManager)
                val containerfragment = findViewById<FrameLayout>(R.id.main_FL)
                fragmentReplacer(containerfragment.id, moviefragment)
            }
        }

    }

    /**
     * Moves focus along with the visual state. Opening clears focus from main_FL and requests it
     * on nav_fragment so that D-pad input reaches the menu; closing does the reverse. An exception
     * is printed and swallowed, and because stateMenu is written last in each branch it then keeps
     * its earlier value.
     */
    override fun navMenuToggle(toShow: Boolean) {

        try {
            if (toShow) {

                // Only the open path animates here; the collapse animation runs from
                // onStateChanged through navAnimation.
                navEnterAnimation()

                findViewById<FrameLayout>(R.id.nav_fragment).setBackgroundResource(R.drawable.ic_nav_bg_open)
                val main_FL = findViewById<FrameLayout>(R.id.main_FL)
                main_FL.clearFocus()
                val navFrame = findViewById<FrameLayout>(R.id.nav_fragment)
                navFrame.requestFocus()
                navMenuFragment.openNav()
                stateMenu = "open"
            } else {

                findViewById<FrameLayout>(R.id.nav_fragment).setBackgroundResource(R.drawable.ic_nav_bg_closed)
                val navFrame = findViewById<FrameLayout>(R.id.nav_fragment)
                navFrame.clearFocus()

                val main_FL = findViewById<FrameLayout>(R.id.main_FL)
                main_FL.requestFocus()
                navMenuFragment.closeNav()
                stateMenu = "close"
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Fragments wire their callbacks here as they attach. A type not listed, such as
     * FragmentMainInterest or FragmentMainElbeDex, gets no callback from this activity.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is SampleFragmentHome) {
            fragment.setNavigationMenuCallback(this)
        } else if (fragment is SampleFragment) {
            fragment.setNavigationMenuCallback(this)
        } else if (fragment is SportFragmentOld) {
            fragment.setNavigationMenuCallback(this)
        } else if (fragment is SampleFragmentTVRerun) {
            fragment.setNavigationMenuCallback(this)
        } else if (fragment is FragmentSetting) {
            fragment.setNavigationMenuCallback(this)


        } else if (fragment is NavigationMenu) {
            // The menu gets two listeners at once: its selections arrive in switchFragment and its
            // expand or collapse arrives in onStateChanged.
            fragment.setFragmentChangeListener(this)
            fragment.setNavigationStateListener(this)

        } else if (fragment is SampleFragmentTV) {
            fragment.setNavigationMenuCallback(this)
        } else if (fragment is Mylist_Fragment) {
            fragment.setNavigationMenuCallback(this)
        } else if (fragment is Fragmentlivebox) {
            fragment.setNavigationMenuCallback(this)
        } else if (fragment is FragmentAccount) {
            fragment.setNavigationMenuCallback(this)
        }


    }


    /**
     * Loads one slide_in_left animation and starts it on menu, on nav_fragment and, unless it is
     * gone, on main_FL, so the visible parts move together.
     */
    private fun navEnterAnimation() {
        val slideIn: Animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left)
        findViewById<ConstraintLayout>(R.id.menu).startAnimation(slideIn)
        findViewById<FrameLayout>(R.id.nav_fragment).startAnimation(slideIn)
        if (findViewById<FrameLayout>(R.id.main_FL).visibility != View.GONE) {
            findViewById<FrameLayout>(R.id.main_FL).startAnimation(slideIn)
        }

    }

    /**
     * Performs the same steps as navEnterAnimation with the same slide_in_left animation;
     * onStateChanged uses it when the menu collapses.
     */
    private fun navAnimation() {
        val slideIn: Animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left)
        findViewById<ConstraintLayout>(R.id.menu).startAnimation(slideIn)
        findViewById<FrameLayout>(R.id.nav_fragment).startAnimation(slideIn)
        if (findViewById<FrameLayout>(R.id.main_FL).visibility != View.GONE) {
            findViewById<FrameLayout>(R.id.main_FL).startAnimation(slideIn)
        }

    }


    /**
     * Back has three outcomes. With the menu closed, it reopens the menu and consumes the key.
     * With the menu open and notificationOpen "open", it consumes the key and does nothing else.
     * Otherwise it shows the quit dialog and returns false, reporting the key as not consumed. All
     * other keys go to the FragmentActivity default.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            if (stateMenu == "close") {
                navMenuToggle(true)
                return  true
            } else {
                if(notificationOpen == "open") {
                    return  true
                }else{
                    showQuitDialog()
                    return false
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Yes sends the task to the back and then ends the whole process with System.exit(0), not only
     * this activity. No, or Back while the dialog is cancelable, only dismisses it.
     */
    private fun showQuitDialog() {
        val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogCustom))
        alertDialog.setTitle(getString(R.string.exit))
        alertDialog.setMessage(getString(R.string.msg_ext))
        alertDialog.setIcon(R.mipmap.ic_launcher)
        alertDialog.setCancelable(true)
        alertDialog.setPositiveButton(getString(R.string.dialog_yes)) { dialog, which ->
            moveTaskToBack(true)
            System.exit(0)
        }
        alertDialog.setNegativeButton(getString(R.string.dialog_no)) { dialog, which -> dialog.cancel() }
        alertDialog.show()
    }

    /**
     * With s equal to "h", sets isFocusable on all six category labels to toShow, so false takes
     * them out of D-pad focus search. "v" or any other value changes nothing.
     */
    override fun navLayoutToggle(toShow: Boolean, s: String) {
        if (s == "h") {

            findViewById<TextView>(R.id.txt1).isFocusable = toShow
            findViewById<TextView>(R.id.txt2).isFocusable = toShow
            findViewById<TextView>(R.id.txt3).isFocusable = toShow
            findViewById<TextView>(R.id.txt4).isFocusable = toShow
            findViewById<TextView>(R.id.txt5).isFocusable = toShow
            findViewById<TextView>(R.id.txt6).isFocusable = toShow


        } else if (s == "v") {

        }
    }

    // funcion for special movies pages
    // after the the right pin is given toke a variable for toggle page
    override fun closePinView() {

        // showSpecialMov is read from MenuActivity through the companion delegate; only the false
        // branch shows a toast.
        if (showSpecialMov){
            special_ID=0
        }else{
            special_ID=8
            showToast(this,"SpecialPage close",0)
        }

    }



    override fun setlang() {

    }

    /**
     * Because count is top-level, it survives this activity being recreated. The first resume in
     * the process raises it to 2 and starts the activity's own launching intent again; later
     * resumes skip that step while count stays above 1.
     */
    override fun onResume() {
        super.onResume()

        if (count==1){
            count++

           startActivity(intent)
        }
    }
}
