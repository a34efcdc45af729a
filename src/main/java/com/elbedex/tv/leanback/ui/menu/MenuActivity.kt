/*
 * Main TV screen: a collapsible left menu beside a content area whose fragment is swapped for each
 * menu item. onCreate loads the session and language values from preferences into the companion
 * fields, opens Home and expands the menu. Each onResume fetches the account summary, which either
 * fills the profile area, hands over to ProfileActivity, or clears the stored session and restarts
 * at SplashActivity. The string stateMenu ("open" or "close") is state shared by key handling, the
 * fragments' navMenuToggle calls and the summary label. onKeyDown intercepts LEFT, RIGHT, UP, DOWN
 * and BACK to expand the menu, collapse it, throttle presses or confirm exit.
 */
package com.elbedex.tv.leanback.ui.menu

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.BackgroundManager
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.ilnterface.TogglePinView
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.account.FragmentAccount
import com.elbedex.tv.leanback.ui.activity.SplashActivity
import com.elbedex.tv.leanback.ui.kids.KidsFragment
import com.elbedex.tv.leanback.ui.elbedex.Fragmentlivebox
import com.elbedex.tv.leanback.ui.menu.widget.LeftMenuView
import com.elbedex.tv.leanback.ui.mylist.Mylist_Fragment
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.KEY_USERMODE
import com.elbedex.tv.leanback.ui.page.Pagetest
import com.elbedex.tv.leanback.ui.page.SampleFragmentHome
import com.elbedex.tv.leanback.ui.page.SampleFragmentTV
import com.elbedex.tv.leanback.ui.page.SampleFragmentTVRerun
import com.elbedex.tv.leanback.ui.page.vod.SampleFragment
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.search.SearchActivity
import com.elbedex.tv.leanback.ui.setting.FragmentSetting
import com.elbedex.tv.leanback.ui.sport.SportFragment
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_menu.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Time of the last up or down press let through while the menu is collapsed. It is top-level, so
 * every MenuActivity instance shares it and it survives recreation within the process.
 */
var lastKeyDownTime = System.currentTimeMillis()

/**
 * Current profile's name from the last successful summary; a missing name becomes the text "null".
 * It is written into the menu label only when the summary arrives while stateMenu is "open".
 */
var profile_name: String = ""

/**
 * Uses a fixed factor of 1.5 and truncates: dpToPx(200) = 300 and dpToPx(76) = 114. This matches
 * the density of 1.5 that attachBaseContext forces on screens above 200 dpi.
 */
fun dpToPx(dp: Int): Int = (dp * 1.5).toInt()

class MenuActivity : FragmentActivity(),
    LeftMenuView.MenuItemClickListener,
    NavigationMenuCallback,
    TogglePinView {
    // Menu width in pixels when expanded (300) and when collapsed (114). The animators run from
    // the menu's current measured width to one of these two values.
    private val maxExpandWidth = dpToPx(200)
    private val minExpandWidth = dpToPx(76)
    private var leftMenusShown = false
    // Must be attached in onCreate before the Home fragment is built at startup, because that
    // fragment receives it; reading this lateinit earlier would throw.
    lateinit var mBackgroundManager: BackgroundManager
    // Holds either "open" or "close" and tracks whether the menu is expanded. It decides what
    // LEFT, UP, DOWN and BACK do, and whether the summary writes the profile name into the menu
    // label.
    var stateMenu = "close"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because a window feature cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_menu)

        val preferences = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        // A stored session id is a precondition, since the !! throws when none is saved. usermode
        // falls back to "guest" when nothing is stored.
        sessionId = preferences?.getString(KEY_SESSIONID, null)!!
        usermode = preferences.getString(KEY_USERMODE, "guest").toString()
        Log.d("Username", usermode)

        // The subtitle and audio languages default to empty strings when the SOUNDLANGE
        // preferences hold nothing.
        val sdf = getSharedPreferences("SOUNDLANGE", Activity.MODE_PRIVATE)
        subtitle = sdf.getString("sub_language", "")!!
        audio = sdf.getString("vod_language", "")!!

        mBackgroundManager = BackgroundManager.getInstance(this)
        mBackgroundManager.attach(window)

        /*************** Set Default Menu *************/
        rlLeftMenu.setupDefaultMenu(LeftMenuView.HOME_MENU)
        // Home is shown here directly rather than through menuItemClick, so the focus listener has
        // to be armed separately by setupFocusListener below.
        replaceSelectedFragment(SampleFragmentHome("home", mBackgroundManager), "HOME")

        // A guest sees the login label on the profile row and no settings row. getUserSummary can
        // later apply the same guest UI if the server reports a guest.
        if (usermode == ("guest")) {
            txtProfileMenuLabel.text = getString(R.string.login_button)
            cllSetting.beGone()
        }

        // Arms the one-shot expand-on-focus listener, then expands the menu at once so the screen
        // opens with the menu shown.
        setupFocusListener()
        showLeftMenu(rlLeftMenu)
        stateMenu = "open"


    }

    // Normalises the display before anything is inflated. Above 200 dpi the density is forced to
    // DENSITY_HIGH (240 dpi, density 1.5), so a 320 dpi device lays out as if it were 240 dpi.
    // Font scale is reset to 1 so that the system font-size setting does not resize the layout.
    // The patched configuration is written into the base resources and also used to build the
    // context passed to super.
    override fun attachBaseContext(newBase: Context) {
        val configuration = newBase.resources.configuration
        val displayMetrics = newBase.resources.displayMetrics
        if (displayMetrics.densityDpi > 200) {
            configuration.densityDpi = DisplayMetrics.DENSITY_HIGH
            configuration.setTo(configuration)
            displayMetrics.density = 1.5F
            displayMetrics.setTo(displayMetrics)
        }
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f
        }
        newBase.resources.updateConfiguration(configuration, displayMetrics)
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }


    // The summary is fetched again on every resume, so coming back from login, profile or other
    // screens re-checks the session and refreshes the profile area.
    override fun onResume() {
        super.onResume()
        getUserSummary()

    }

    // Asynchronous Retrofit call that uses the companion sessionId; its callbacks run after
    // onResume has returned. A network failure, a non-2xx reply or a status other than "ok" logs
    // the user out: the stored session id and user mode are removed and SplashActivity starts with
    // CLEAR_TASK and NEW_TASK, which removes every activity in the task, this one included.
    private fun getUserSummary(){
        val callapi = PersonCategoryApi.PlayerCallApi.person_api.callSummary(sessionId)
        callapi.enqueue(object : Callback<Summary> {
            override fun onFailure(call: Call<Summary>, t: Throwable) {

                val intent = Intent(this@MenuActivity, SplashActivity::class.java)
                val preferences = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                val editor = preferences?.edit()
                editor?.remove(KEY_SESSIONID)
                editor?.remove(KEY_USERMODE)
                editor?.apply()
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            override fun onResponse(call: Call<Summary>, response: Response<Summary>) {
                val status = response.body()?.status
                status?.let { Log.d("summary", it) }
                val summary = response.body()?.data
                // Needs both HTTP success and a body status of "ok"; a 200 reply carrying any
                // other status takes the logout branch below.
                if (response.isSuccessful && status == "ok") {
                    val currentusername = summary?.user_username
                    // Picks the Thai time-left text from Pagetest's locale value, which is this
                    // class's own myLanguageLocale.
                    val expire_time = if(Pagetest.myLanguageLocale =="th"){
                        summary?.user_package_time_left_th
                    }else{
                        summary?.user_package_time_left
                    }
                    val profile_image_url = summary?.current_profile_image_url
                    profile_name = summary?.current_profile_name.toString()
                    val user_Isguest = summary?.user_isguest
                    // Either the local guest mode or a server flag of "1" gives the guest UI.
                    // usermode is also forced to "guest", so the profile menu item then leads to
                    // login.
                    if (usermode == "guest" || user_Isguest=="1"){
                        usermode = "guest"
                        txtProfileMenuLabel.text = getString(R.string.login_button)
                        accountName.text = "Guest User"
                        accountExpire.beGone()
                    }else{
                        // When the current profile id, turned into a string, equals the user id,
                        // the activity hands over to ProfileActivity and finishes. A null profile
                        // id becomes "null" and so never matches.
                        if (summary?.current_profile_id.toString() == summary?.user_id) {
                            val intent = Intent(this@MenuActivity, ProfileActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            finish()
                        } else {
                            civProfileAvatar.beVisible()
                            civProfile.beGone()
                            Picasso.with(applicationContext).load(profile_image_url).noFade().into(civProfileAvatar)
                            // The label shows the profile name only while the menu is expanded; a
                            // collapsed menu keeps whatever label it has.
                            if (stateMenu == "open") {
                                txtProfileMenuLabel.text = profile_name
                            }
                            accountName.text = currentusername
                            accountExpire.text = getString(R.string.time_left)+" "+expire_time
                        }
                    }

                } else {
                    val intent = Intent(this@MenuActivity, SplashActivity::class.java)
                    val preferences = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                    val editor = preferences?.edit()
                    editor?.remove(KEY_SESSIONID)
                    editor?.remove(KEY_USERMODE)
                    // commit writes synchronously, so the keys are already gone from disk when
                    // SplashActivity starts.
                    editor?.commit()
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)

                }
            }
        })

    }

    // Clears the container's views first, then replaces its fragment without a back stack entry.
    // BACK therefore never pops content fragments, and onKeyDown handles it instead.
    private fun replaceSelectedFragment(mFragment: Fragment, tag: String) {
        browseFrameLayout.removeAllViewsInLayout()
        val fragmentManager = supportFragmentManager

        val transaction = fragmentManager.beginTransaction()
        transaction
            .replace(R.id.browseFrameLayout, mFragment)
            .disallowAddToBackStack()
            .setCustomAnimations(
                R.anim.fragment_fade_enter,
                R.anim.fragment_fade_exit
            )
            .commit()
    }

    // The listener removes itself on the first focus gain, so it expands the menu only once and
    // its else branch cannot run after that. Only the HOME_MENU branch of menuItemClick re-arms
    // it.
    private fun setupFocusListener(){
        rlLeftMenu.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                rlLeftMenu.onFocusChangeListener = null
                leftMenusShown = true
                showLeftMenu(v)
            }else{
                leftMenusShown = false
                hideLeftMenu(v)
            }
        }
    }

    // Animates from the menu's current measured width up to 300 px and switches to the full logo
    // and the expanded row UI. Callers must set stateMenu themselves.
    private fun showLeftMenu(view: View){
        val va = ValueAnimator.ofInt(rlLeftMenu.measuredWidth, maxExpandWidth)
        logo_app.setImageResource(R.drawable.logo)
        LeftMenuView.animateView(view, va)
        rlLeftMenu.setupMenuExpandedUI()
    }

    // Collapses the menu to 114 px. The closed row UI and the small header logo are applied before
    // the animation starts.
    private fun hideLeftMenu(view: View){
        val va = ValueAnimator.ofInt(rlLeftMenu.measuredWidth, minExpandWidth)
        rlLeftMenu.setupMenuClosedUI()
        logo_app.setImageResource(R.drawable.header_logo)
        LeftMenuView.animateView(view, va)
    }

    /**
     * Ids follow LeftMenuView's rows. Search (1) opens an activity without moving the selection.
     * 13 sends guests to login instead of the account page. 14 shows the settings. Unknown ids show
     * home.
     */
    override fun menuItemClick(menuId: Int) {
        when (menuId) {
            LeftMenuView.SEARCH_MENU -> {
                startActivity(Intent(this, SearchActivity::class.java))
            }
            LeftMenuView.HOME_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.HOME_MENU)
                replaceSelectedFragment(
                    SampleFragmentHome("home", mBackgroundManager),
                    "HOME"
                )
                // Re-arms the one-shot focus listener 300 ms after the home fragment is committed;
                // the other branches leave the listener as it is.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        setupFocusListener()
                    },
                    300) // delay 0.3 second
            }
            LeftMenuView.MOVIE_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.MOVIE_MENU)
                replaceSelectedFragment(
                    SampleFragment("movie", mBackgroundManager),
                    "MOVIE"
                )
            }
            LeftMenuView.SERIES_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.SERIES_MENU)
                replaceSelectedFragment(SampleFragment("series", mBackgroundManager), "SERIES")
            }

            LeftMenuView.INTEREST_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.INTEREST_MENU)
                replaceSelectedFragment(
                    SampleFragment("knowledge", mBackgroundManager),
                    "INTEREST"
                )
            }

            LeftMenuView.ELBEDEX_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.ELBEDEX_MENU)
                replaceSelectedFragment(
                    Fragmentlivebox("exclusive", mBackgroundManager),
                    "ELBEDEX"
                )
            }


            LeftMenuView.LIVE_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.LIVE_MENU)
                replaceSelectedFragment(SampleFragment("live", mBackgroundManager), "LIVE")
            }
            LeftMenuView.SPORT_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.SPORT_MENU)
                replaceSelectedFragment(SportFragment(), "SPORT")
            }

            LeftMenuView.RERUN_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.RERUN_MENU)
                replaceSelectedFragment(
                    SampleFragmentTVRerun("livetv", mBackgroundManager),
                    "RERUN"
                )
            }

            LeftMenuView.KIDS_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.KIDS_MENU)
                replaceSelectedFragment(SampleFragment("kids", mBackgroundManager), "TAG_KIDS")
            }

            LeftMenuView.MY_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.MY_MENU)
                replaceSelectedFragment(Mylist_Fragment(), "MY_LIST")
            }

            LeftMenuView.SPACIAL_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.SPACIAL_MENU)
                replaceSelectedFragment(SampleFragment("xxx", mBackgroundManager), "SPACIAL")
            }


            LeftMenuView.PROFILE_MENU -> {
                // Reads the companion usermode, which getUserSummary may have switched to "guest"
                // even after a login.
                if (usermode == "guest") {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    rlLeftMenu.setCurrentSelected(LeftMenuView.PROFILE_MENU)
                    replaceSelectedFragment(FragmentAccount(), "PROFILE")
                }

            }

            LeftMenuView.SETTING_MENU -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.SETTING_MENU)
                replaceSelectedFragment(FragmentSetting(), "SETTINGS")
            }

            // Unknown menu id: fall back to home
            else -> {
                rlLeftMenu.setCurrentSelected(LeftMenuView.HOME_MENU)
                replaceSelectedFragment(
                    SampleFragmentHome("home", mBackgroundManager),
                    "HOME"
                )
            }
        }
        leftMenusShown = false

    }

    // super.onKeyDown runs first for every key, and its result is returned unless a branch below
    // replaces it.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var rtn = super.onKeyDown(keyCode, event)

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Re-expand the menu as soon as one of its items gets focus
                if (stateMenu == "close"){
                    // All fourteen rows get the same listener. These listeners stay installed
                    // until an UP or DOWN press with the menu open replaces them with empty ones.
                    cllSearchView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllHomeView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllMovieView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllSeriseView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllInterestView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllElbeDexView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllLiveView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllLiveSportView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllRerunView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllKidView.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllMylist.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllSpacial.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllProfile.setOnFocusChangeListener { view, b ->
                        if (b) {
                            showLeftMenu(rlLeftMenu)
                            stateMenu = "open"
                        }
                    }
                    cllSetting.setOnFocusChangeListener { view, b ->
                        if (b) {
                                showLeftMenu(rlLeftMenu)
                                stateMenu = "open"

                        }
                    }
                }

            }
            // RIGHT always collapses the menu, whatever its current state.
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                hideLeftMenu(rlLeftMenu)
                stateMenu = "close"
            }
            KeyEvent.KEYCODE_DPAD_UP->{
                // With the menu open, the expand-on-focus listeners are replaced by empty ones, so
                // moving between rows does not run showLeftMenu again.
                if (stateMenu == "open"){
                    cllSearchView.setOnFocusChangeListener { view, b ->

                    }
                    cllHomeView.setOnFocusChangeListener { view, b ->

                    }
                    cllMovieView.setOnFocusChangeListener { view, b ->

                    }
                    cllSeriseView.setOnFocusChangeListener { view, b ->

                    }
                    cllInterestView.setOnFocusChangeListener { view, b ->

                    }
                    cllElbeDexView.setOnFocusChangeListener { view, b ->

                    }
                    cllLiveView.setOnFocusChangeListener { view, b ->

                    }
                    cllLiveSportView.setOnFocusChangeListener { view, b ->

                    }
                    cllRerunView.setOnFocusChangeListener { view, b ->

                    }
                    cllKidView.setOnFocusChangeListener { view, b ->

                    }
                    cllMylist.setOnFocusChangeListener { view, b ->

                    }
                    cllSpacial.setOnFocusChangeListener { view, b ->

                    }
                    cllProfile.setOnFocusChangeListener { view, b ->

                    }
                    cllSetting.setOnFocusChangeListener { view, b ->

                    }
                }else{
                    // Let at most one up/down press through every 250 ms
                    val curTime = System.currentTimeMillis()

                    Log.d("KeyDown", System.currentTimeMillis().toString())
                    // Example: with the last accepted press at 1000 ms, a press at 1200 ms is
                    // consumed (it returns true) and lastKeyDownTime stays at 1000, so a press at
                    // 1300 ms passes.
                    if (curTime - lastKeyDownTime > 250) {
                        lastKeyDownTime = curTime
                        rtn = super.onKeyDown(keyCode, event)
                    } else {
                        rtn = true
                    }
                }

            }
            KeyEvent.KEYCODE_DPAD_DOWN ->{
                // Works like the UP branch: empty listeners when the menu is open, and when it is
                // closed the 250 ms throttle, which shares lastKeyDownTime with UP.
                if (stateMenu == "open"){
                    cllSearchView.setOnFocusChangeListener { view, b ->

                    }
                    cllHomeView.setOnFocusChangeListener { view, b ->

                    }
                    cllMovieView.setOnFocusChangeListener { view, b ->

                    }
                    cllSeriseView.setOnFocusChangeListener { view, b ->

                    }
                    cllInterestView.setOnFocusChangeListener { view, b ->

                    }
                    cllElbeDexView.setOnFocusChangeListener { view, b ->

                    }
                    cllLiveView.setOnFocusChangeListener { view, b ->

                    }
                    cllLiveSportView.setOnFocusChangeListener { view, b ->

                    }
                    cllRerunView.setOnFocusChangeListener { view, b ->

                    }
                    cllKidView.setOnFocusChangeListener { view, b ->

                    }
                    cllMylist.setOnFocusChangeListener { view, b ->

                    }
                    cllSpacial.setOnFocusChangeListener { view, b ->

                    }
                    cllProfile.setOnFocusChangeListener { view, b ->

                    }
                    cllSetting.setOnFocusChangeListener { view, b ->

                    }
                }else{
                    val curTime = System.currentTimeMillis()

                    Log.d("KeyDown", System.currentTimeMillis().toString())
                    if (curTime - lastKeyDownTime > 250) {
                        lastKeyDownTime = curTime
                        rtn = super.onKeyDown(keyCode, event)
                    } else {
                        rtn = true
                    }
                }

            }
            KeyEvent.KEYCODE_BACK -> {
                // With the menu collapsed, BACK only expands it and returns false. With the menu
                // expanded, BACK asks for confirmation before leaving.
                if (stateMenu == "close"){
                    showLeftMenu(rlLeftMenu)
                    stateMenu = "open"
                    rtn = false
                }else{
                    BackPressed()
                }

            }
        }
        return rtn
    }

    // Process-wide values. usermode, sessionId, subtitle and audio are reloaded from preferences
    // in each onCreate, and getUserSummary may switch usermode to "guest".
    companion object {
        var usermode = ""
        var sessionId=""
        var myLanguageLocale="en"
        const val showTitles=20
        /**
         * Read by closePinView to decide whether the special menu row is shown.
         */
        var showSpecialMov=false
        var subtitle=""
        var audio=""
    }

    /** Asks for confirmation before closing the activity. */
    private fun BackPressed() {
        val alert = AlertDialog.Builder(
            this
        )
        alert.setTitle(getString(R.string.dialog_exit))
        alert.setMessage(getString(R.string.doyouwanttoclose))
        // OK calls the activity's own super.onBackPressed, which finishes it; CANCEL only
        // dismisses the dialog.
        alert.setPositiveButton("OK") { dialog, which ->
            super.onBackPressed()
        }
        alert.setNegativeButton(
            "CANCEL",
            null
        )
        alert.create().show()
    }


    // Each of the ten listed fragment types gets this activity as its NavigationMenuCallback when
    // it attaches, so it can expand or collapse the menu through navMenuToggle. Any other fragment
    // type gets no callback.
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is SampleFragmentHome){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is SampleFragment){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is Mylist_Fragment){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is SampleFragmentTV){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is SportFragment){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is SampleFragmentTVRerun){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is FragmentAccount){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is FragmentSetting){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is KidsFragment){
            fragment.setNavigationMenuCallback(this)
        }
        else if (fragment is Fragmentlivebox){
            fragment.setNavigationMenuCallback(this)
        }

    }

    /** interface NavigationMenuCallback */
    override fun navMenuToggle(toShow: Boolean) {
        // An exception on the show or hide path is printed and swallowed, so stateMenu keeps its
        // old value if the failure comes before the assignment.
        try {
            if (toShow){
                showLeftMenu(rlLeftMenu)
                // Expanding also refreshes the special row's visibility and calls
                // rlLeftMenu.changelangMenu before the menu is marked open.
                closePinView()
                rlLeftMenu.changelangMenu()
                stateMenu = "open"
            }else{
                hideLeftMenu(rlLeftMenu)
                stateMenu = "close"
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun setlang() {}

    // Shows the special row only when showSpecialMov is true. navMenuToggle calls this on every
    // expansion.
    override fun closePinView() {
        if (showSpecialMov){
            cllSpacial.beVisible()
        }else{
            cllSpacial.beGone()
        }

    }
}
