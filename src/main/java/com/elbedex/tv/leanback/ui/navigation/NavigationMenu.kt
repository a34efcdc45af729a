/*
 * Drives a collapsible side menu for a D-pad TV screen. Each entry is a focusable LinearLayout:
 * its focus listener recolors the entry's label, and its key listener, on center or enter, stores
 * the entry's label in lastSelectedMenu and passes it to the FragmentChangeListener, while a right
 * press collapses the menu and reports the closed state with that label to the
 * NavigationStateListener. onViewCreated loads the labels and then wires all listeners through
 * initdata. openNav and closeNav switch between a labeled, focusable layout and an icon-only,
 * unfocusable one, using lastSelectedMenu to restore focus on open and mark the chosen icon on
 * close.
 */
package com.elbedex.tv.leanback.ui.navigation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ilnterface.FragmentChangeListener
import com.elbedex.tv.leanback.ilnterface.NavigationStateListener
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.special_ID

/**
 * The fragment keeps no view references; every method looks its views up again with findViewById,
 * so any id renamed in fragment_nav_menu must be changed in each lookup that uses it.
 */
class NavigationMenu : Fragment() {
    private var classTag = NavigationMenu::class.java.toString()
    /**
     * Lateinit, so the first center or enter press on any entry throws
     * UninitializedPropertyAccessException unless setFragmentChangeListener was called first.
     */
    private lateinit var fragmentChangeListener: FragmentChangeListener
    /**
     * Also lateinit; a right press on any entry reads it, so setNavigationStateListener must be
     * called before the menu gets key input.
     */
    private lateinit var  navigationStateListener: NavigationStateListener
    /**
     * Only the home flag starts true; openNav sets the flag of each entry it refocuses to true,
     * and no code in the class sets one back to false.
     */
    private var homeAllowedToGainFocus: Boolean = true
    private var interestAllowedToGainFocus: Boolean = false
    private var moviesAllowedToGainFocus: Boolean = false
    private var seriesAllowedToGainFocus: Boolean = false
    private var liveAllowedToGainFocus: Boolean = false
    private var MyListAllowedToGainFocus: Boolean = false
    private var sportAllowedToGainFocus: Boolean = false
    private var rerunAllowedToGainFocus: Boolean = false
    private var switchUserAllowedToGainFocus: Boolean = false
    private var searchAllowedToGainFocus: Boolean = false
    private var menuTextAnimationDelay: Int = 0
    /**
     * These label strings are filled in onViewCreated and act as route keys: the same value is
     * passed to switchFragment and compared with lastSelectedMenu, so two labels with equal text
     * could not be told apart.
     */
    private var searcht: String =""
    private var homes: String =""
    private var movies: String =""
    private var lives: String =""
    private var serie: String =""
    private var sports: String =""
    private var reruns: String =""
    private var settings: String =""
    private var notificate: String =""
    private var userInfo: String =""
    private var special: String =""
    private var interest: String =""
    private var Mylist: String =""

    /**
     * Holds the label of the last entry confirmed with center or enter; openNav uses it to choose
     * which entry gets focus and closeNav uses it to choose which icon to mark.
     */
    private var lastSelectedMenu: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_nav_menu, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Some labels come from string resources and follow the device language, while the rest
        // are fixed literals; getString works here because the fragment is attached while
        // onViewCreated runs.
        searcht = getString(R.string.search)
        homes = getString(R.string.homepage)
        movies = getString(R.string.moviepage)
        lives = "ElbeDex+"
        serie = getString(R.string.seriespage)
        sports = getString(R.string.livesport)
        reruns = getString(R.string.reruntvpage)
        // This must come after homes is loaded so that lastSelectedMenu copies the loaded Home
        // label, which makes a first openNav refocus the Home entry.
        lastSelectedMenu  = homes
        settings = "settings"
        notificate = "notification"
        userInfo = "UserInfo"
        special = "Spacial"
        interest = "Interest"
        Mylist = "MyList"
        // initdata runs last because its methods look up views that exist only after onCreateView
        // has returned; the listeners read the label fields when a key arrives, not when they are
        // registered.
        initdata()
    }
    /**
     * Sets the visibility of the special entry from the argument, which is passed to
     * View.setVisibility and so is expected to be VISIBLE, INVISIBLE or GONE, and wires the same
     * focus recoloring and key handling as the other entries; the safe calls make it do nothing
     * when the fragment has no view.
     */
    fun spacial(visibility: Int){
        val button_Spacial = view?.findViewById<LinearLayout>(R.id.bSpacial)
        button_Spacial?.visibility = visibility
        button_Spacial?.isFocusable = true
        button_Spacial?.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                requireView().findViewById<TextView>(R.id.spec_txt).setTextColor(Color.parseColor("#a4a39f"))
            }else{
                requireView().findViewById<TextView>(R.id.spec_txt).setTextColor(Color.parseColor("#ffffff"))
            }
        }
        // The listener always returns false, so the event is not consumed and the view's default
        // key handling still runs after the menu's own action.
        button_Spacial?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Center and enter do the same thing: lastSelectedMenu is stored before
                    // switchFragment is called, so any code that runs during the switch already
                    // sees the new selection.
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = special
                        fragmentChangeListener.switchFragment(special)
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = special
                        fragmentChangeListener.switchFragment(special)
                    }
                    // closeNav runs before the callback, so the menu is already collapsed and
                    // unfocusable when the NavigationStateListener receives false and the current
                    // label.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }
    }

    /**
     * Registers the listeners for every entry. searchListeners uses requireView and throws
     * IllegalStateException if the view is missing, while the other methods use view? and skip
     * that work instead. special_ID sets whether the special entry is shown.
     */
    fun initdata(){
        searchListeners()
        info()
        vodListeners()
        liveListeners()
        rerunListeners()
        sportListeners()
        setUser()
        spacial(special_ID)
    }
    /**
     * The lint suppression covers the fixed English captions set directly with setText.
     */
    @SuppressLint("SetTextI18n")
    private fun setUser(){
        // Reads the account summary from the private preferences file named by KEY_FILESHARE;
        // sharedPreferences is null when the fragment has no activity, and then every value below
        // is null.
        val sharedPreferences = activity?.getSharedPreferences(KEY_FILESHARE, Activity.MODE_PRIVATE)
        val phoneuser =sharedPreferences?.getString("phoneuser",null)
        val packuser  =sharedPreferences?.getString("packuser",null)
        val days_left  =sharedPreferences?.getString("days_left",null)
        // getInt returns 0 when the key is missing, and 0 selects the red color below; the value
        // is Int? only because sharedPreferences may be null.
        val days_left_num  =sharedPreferences?.getInt("days_left_num",0)
        val user_txt = view?.findViewById<TextView>(R.id.user_txt)
        val date_txt = view?.findViewById<TextView>(R.id.date_txt)
        val user_n = view?.findViewById<TextView>(R.id.user_n)
        val data_exp = view?.findViewById<TextView>(R.id.data_exp)

        user_txt?.text = "User:"
        date_txt?.text = "Package:"
        // A string template prints a null value as the text "null", so a missing phoneuser shows
        // that word instead of an empty field.
        user_n?.text = "$phoneuser"
        // Example: packuser "Basic" and days_left "5 days" display as "Basic (5 days)".
        data_exp?.text = "$packuser ($days_left)"
        // The checks are not exclusive, so the last passing one sets the color: 5 gives green, 2
        // passes both the 7 and 3 checks and ends yellow, 0 or any negative number ends red, and 7
        // or more leaves the color from the layout.
        if (days_left_num != null) {
            if (days_left_num < 7){
                data_exp?.setTextColor(Color.GREEN)
            }
            if (days_left_num < 3){
                data_exp?.setTextColor(Color.YELLOW)
            }
            if (days_left_num < 1){
                data_exp?.setTextColor(Color.RED)
            }
        }
    }
    /**
     * Wires the search and home entries.
     */
    private  fun searchListeners(){

        // requireView throws if the view is gone, unlike the view? lookups used elsewhere in this
        // method.
        val button_search = requireView().findViewById<LinearLayout>(R.id.bSearch)
        button_search?.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                requireView().findViewById<TextView>(R.id.searc_txt).setTextColor(Color.parseColor("#a4a39f"))
            }else{
                requireView().findViewById<TextView>(R.id.searc_txt).setTextColor(Color.parseColor("#ffffff"))
            }
        }

        // This finds the same bSearch layout as button_search, so the focus listener above and the
        // key listener below are both set on one view.
        val button_search_nav = view?.findViewById<LinearLayout>(R.id.bSearch)
        button_search_nav?.isFocusable = true
        button_search_nav?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = searcht
                        fragmentChangeListener.switchFragment(searcht)
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = searcht
                        fragmentChangeListener.switchFragment(searcht)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }
        //Home
        val button_home_nav = view?.findViewById<LinearLayout>(R.id.bHome)
        // Home follows the same pattern with homes as its route key; openNav falls back to no
        // focus request if homes does not match lastSelectedMenu.
        button_home_nav?.isFocusable = true
        button_home_nav?.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                requireView().findViewById<TextView>(R.id.home_txt).setTextColor(Color.parseColor("#a4a39f"))
            }else{
                requireView().findViewById<TextView>(R.id.home_txt).setTextColor(Color.parseColor("#ffffff"))
            }
        }
        button_home_nav?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = homes
                        fragmentChangeListener.switchFragment(homes)
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = homes
                        fragmentChangeListener.switchFragment(homes)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }

    }
    /**
     * Wires the interest entry and the series entry.
     */
    private  fun vodListeners(){
        //interest

        val button_interest_nav = view?.findViewById<LinearLayout>(R.id.bInterest)
        button_interest_nav?.isFocusable = true
        button_interest_nav?.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                requireView().findViewById<TextView>(R.id.interest_txt).setTextColor(Color.parseColor("#a4a39f"))
            }else{
                requireView().findViewById<TextView>(R.id.interest_txt).setTextColor(Color.parseColor("#ffffff"))
            }
        }
        button_interest_nav?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        // Interest routes with the fixed literal "Interest", which is the value
                        // openNav compares against to restore focus.
                        lastSelectedMenu = interest
                        fragmentChangeListener.switchFragment(interest)
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = interest
                        fragmentChangeListener.switchFragment(interest)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }

        // Series
        val button_series_nav = view?.findViewById<LinearLayout>(R.id.bSeries)
        // The series entry gets a key listener but no focus listener, so its label color does not
        // change when it gains or loses focus.
        button_series_nav?.isFocusable = true
        button_series_nav?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = serie
                        fragmentChangeListener.switchFragment(serie)
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = serie
                        fragmentChangeListener.switchFragment(serie)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }
    }
    /**
     * Wires the live entry; its route key lives is a fixed literal rather than a string resource.
     */
    private  fun liveListeners(){

        // Live
        val button_live_nav = view?.findViewById<LinearLayout>(R.id.bLive)
        button_live_nav?.isFocusable = true
        button_live_nav?.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                requireView().findViewById<TextView>(R.id.live_txt).setTextColor(Color.parseColor("#a4a39f"))
            }else{
                requireView().findViewById<TextView>(R.id.live_txt).setTextColor(Color.parseColor("#ffffff"))
            }
        }
        button_live_nav?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = lives
                        fragmentChangeListener.switchFragment(lives)
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = lives
                        fragmentChangeListener.switchFragment(lives)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }
    }
    /**
     * Wires the MyList entry and routes with the Mylist label "MyList".
     */
    private  fun sportListeners(){
        //Mylist
        val button_mylist = view?.findViewById<LinearLayout>(R.id.bMylist)
        button_mylist?.isFocusable = true
        button_mylist?.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                requireView().findViewById<TextView>(R.id.mylist_txt).setTextColor(Color.parseColor("#a4a39f"))
            }else{
                requireView().findViewById<TextView>(R.id.mylist_txt).setTextColor(Color.parseColor("#ffffff"))
            }
        }
        button_mylist?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = Mylist
                        fragmentChangeListener.switchFragment(Mylist)
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = Mylist
                        fragmentChangeListener.switchFragment(Mylist)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }
    }
    /**
     * Wires the rerun entry with the reruns resource label as route key; like series it has no
     * focus listener, so its label keeps one color.
     */
    private  fun rerunListeners(){
        //Rerun
        val button_rerun_nav = view?.findViewById<LinearLayout>(R.id.bRerun)
        button_rerun_nav?.isFocusable = true
        button_rerun_nav?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = reruns
                        fragmentChangeListener.switchFragment(reruns)
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = reruns
                        fragmentChangeListener.switchFragment(reruns)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }
    }
    /**
     * Wires the user and setting entries; their route keys are inline literals that equal the
     * userInfo and settings fields set in onViewCreated, which is what lets openNav refocus them.
     */
    private  fun info() {
        //User
        val button_user_nav = view?.findViewById<LinearLayout>(R.id.bUser)
        // focus() and clearfocus() change the focusability of the userinfo and setting image
        // buttons but not of bUser and bSetting, so these two containers keep the focusability set
        // here even while the menu is closed.
        button_user_nav?.isFocusable = true
        button_user_nav?.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                requireView().findViewById<TextView>(R.id.userinfo_txt).setTextColor(Color.parseColor("#a4a39f"))
            }else{
                requireView().findViewById<TextView>(R.id.userinfo_txt).setTextColor(Color.parseColor("#ffffff"))
            }
        }
        button_user_nav?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = "UserInfo"
                        fragmentChangeListener.switchFragment("UserInfo")
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = "UserInfo"
                        fragmentChangeListener.switchFragment("UserInfo")
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }

        // setting
        val button_setting_nav = view?.findViewById<LinearLayout>(R.id.bSetting)
        button_setting_nav?.isFocusable = true
        button_setting_nav?.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus) {
                requireView().findViewById<TextView>(R.id.setting_txt).setTextColor(Color.parseColor("#a4a39f"))
            }else{
                requireView().findViewById<TextView>(R.id.setting_txt).setTextColor(Color.parseColor("#ffffff"))
            }
        }
        button_setting_nav?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER ->{
                        lastSelectedMenu = "settings"
                        fragmentChangeListener.switchFragment("settings")
                    }
                    KeyEvent.KEYCODE_ENTER ->{
                        lastSelectedMenu = "settings"
                        fragmentChangeListener.switchFragment("settings")
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeNav()
                        navigationStateListener.onStateChanged(false, lastSelectedMenu)
                    }
                }

            }
            false
        }
    }
  /**
   * Only calls super; no menu state is refreshed when the fragment resumes.
   */
  override fun onResume() {
    super.onResume()
  }

    /**
     * setMenuIconFocusView sets the image whatever inFocus is, so this method and setFocusedView
     * differ only in the resource the caller passes.
     */
    private fun setOutOfFocusedView(view: ImageButton, resource: Int) {
        setMenuIconFocusView(resource, view, false)
    }

    private fun setFocusedView(view: ImageButton, resource: Int) {
        setMenuIconFocusView(resource, view, true)
    }
    /**
     * The animation always starts at scale 1.2, so calling it on a view that was not enlarged by
     * focusIn makes the view jump to 1.2 and then shrink back to 1.
     */
    fun focusOut(v: View, position: Int) {
        val scaleXAnimator2 = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1f)
        val scaleYAnimator2 = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1f)
        val set2 = AnimatorSet()
        // play(...).with(...) starts the X and Y animators together with the default duration, so
        // the view shrinks evenly.
        set2.play(scaleXAnimator2).with(scaleYAnimator2)
        set2.start()
    }

    /**
     * Grows the view from scale 1 to 1.2 on both axes at the same time; the scale stays at 1.2
     * until focusOut or other code resets it.
     */
    fun focusIn(v: View, position: Int) {
        val scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.2f)
        val scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.2f)
        val set = AnimatorSet()
        set.play(scaleXAnimator).with(scaleYAnimator)
        set.start()
    }

    private fun setMenuIconFocusView(resource: Int, view: ImageButton, inFocus: Boolean) {
        view.setImageResource(resource)
    }


    /**
     * Picks the label color from color resources through ContextCompat; requireContext throws if
     * the fragment is detached.
     */
    private fun setMenuNameFocusView(view: TextView, inFocus: Boolean) {
        if (inFocus) {
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryLight))
        } else {
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.navigation_menu_focus_out_color))
        }
    }

    /**
     * Expands the menu and then puts focus on the entry matching lastSelectedMenu. focus() has to
     * run before requestFocus, because a view that is not focusable refuses the request.
     */
    fun openNav() {

        enableNavMenuViews(View.VISIBLE)
        // A fresh FrameLayout.LayoutParams with wrap_content width lets open_nav_CL widen to fit
        // the labels that were just made visible, while its height fills the parent.
        val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        requireView().findViewById<ConstraintLayout>(R.id.open_nav_CL).layoutParams = layoutParams
        focus()
        // Sets the idle icon backgrounds for the current selection before the focus request below.
        unHighlightMenuSelections(lastSelectedMenu)

        // The chain compares by string equality and stops at the first match. For example,
        // lastSelectedMenu "settings" skips the earlier checks and focuses bSetting. The settings,
        // user and special branches set no focus flag.
        if(lastSelectedMenu == searcht) {
            requireView().findViewById<LinearLayout>(R.id.bSearch).requestFocus()
            searchAllowedToGainFocus = true
        } else if (lastSelectedMenu == homes) {
            requireView().findViewById<LinearLayout>(R.id.bHome).requestFocus()
            homeAllowedToGainFocus = true
        } else if (lastSelectedMenu == interest) {
            requireView().findViewById<LinearLayout>(R.id.bInterest).requestFocus()
            interestAllowedToGainFocus = true
        }  else if (lastSelectedMenu == serie) {
            requireView().findViewById<LinearLayout>(R.id.bSeries).requestFocus()
            seriesAllowedToGainFocus = true
        }else if (lastSelectedMenu == lives) {
            requireView().findViewById<LinearLayout>(R.id.bLive).requestFocus()
            liveAllowedToGainFocus = true
        } else if ( lastSelectedMenu == Mylist){
            requireView().findViewById<LinearLayout>(R.id.bMylist).requestFocus()
            MyListAllowedToGainFocus = true
        } else if ( lastSelectedMenu == reruns){
            requireView().findViewById<LinearLayout>(R.id.bRerun).requestFocus()
            rerunAllowedToGainFocus = true
        } else if (lastSelectedMenu == settings) {
            // Settings and user info ask for focus on their bSetting and bUser containers, which
            // hold the key listeners, not on the image buttons inside them.
            requireView().findViewById<LinearLayout>(R.id.bSetting).requestFocus()
        }else if (lastSelectedMenu == userInfo) {
            requireView().findViewById<LinearLayout>(R.id.bUser).requestFocus()
        }else if (lastSelectedMenu == special) {
            // The safe call means a layout without bSpacial makes this branch do nothing instead
            // of throwing.
            requireView().findViewById<LinearLayout>(R.id.bSpacial)?.requestFocus()
        }
    }
// Add focus to the layout
    fun focus(){
        // Makes the image buttons and entry containers focusable again so the D-pad can move
        // through the open menu.
        requireView().findViewById<AppCompatImageButton>(R.id.userinfo).isFocusable = true
        requireView().findViewById<AppCompatImageButton>(R.id.setting).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.bSearch).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.bHome).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.bInterest).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.bSeries).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.bLive).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.bMylist).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.bRerun).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.bSpacial).isFocusable = true
    }

    /**
     * Collapses the menu to icons: the labels are hidden, the logo is switched, focus is cleared
     * and the entries are made unfocusable, so the D-pad cannot land in the menu while it is
     * closed. The chosen entry's icon is then marked.
     */
    fun closeNav() {
        enableNavMenuViews(View.GONE)
        val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The same wrap_content params are assigned again, so the container now shrinks to the
        // icon column because the labels are GONE.
        requireView().findViewById<ConstraintLayout>(R.id.open_nav_CL).layoutParams = layoutParams
        // Clearing focus first moves focus out of the menu before clearfocus() makes its views
        // unfocusable.
        requireView().findViewById<ConstraintLayout>(R.id.open_nav_CL).clearFocus()
        clearfocus()
        // Runs after the focus reset, so the marked icon background stays in place while the menu
        // is collapsed.
        highlightMenuSelection(lastSelectedMenu)
    }
//Remove focus from the layout
    private fun clearfocus(){
        requireView().findViewById<AppCompatImageButton>(R.id.userinfo).isFocusable = false
        requireView().findViewById<AppCompatImageButton>(R.id.setting).isFocusable = false
        requireView().findViewById<LinearLayout>(R.id.bSearch).isFocusable = false
        requireView().findViewById<LinearLayout>(R.id.bHome).isFocusable = false
        requireView().findViewById<LinearLayout>(R.id.bInterest).isFocusable = false
        requireView().findViewById<LinearLayout>(R.id.bSeries).isFocusable = false
        requireView().findViewById<LinearLayout>(R.id.bLive).isFocusable = false
        requireView().findViewById<LinearLayout>(R.id.bMylist).isFocusable = false
        requireView().findViewById<LinearLayout>(R.id.bRerun).isFocusable = false
        requireView().findViewById<LinearLayout>(R.id.bSpacial).isFocusable = false
    }

    /**
     * Uses separate ifs rather than else-if, so every branch whose label equals the argument sets
     * its icon. Labels with no branch here, such as interest, Mylist, settings and userInfo, leave
     * every icon unchanged.
     */
    private fun unHighlightMenuSelections(lastSelectedMenu: String) {
       if(lastSelectedMenu == searcht){
           requireView().findViewById<AppCompatImageButton>(R.id.search).background = resources.getDrawable(R.drawable.icon_search)

       }
       if(lastSelectedMenu == homes){
           requireView().findViewById<AppCompatImageButton>(R.id.home).background = resources.getDrawable(R.drawable.icon_home_active)

       }
       if(lastSelectedMenu == movies){
           requireView().findViewById<AppCompatImageButton>(R.id.Interest).background = resources.getDrawable(R.drawable.icon_feed)

       }
       if(lastSelectedMenu == serie){

           requireView().findViewById<AppCompatImageButton>(R.id.series).background = resources.getDrawable(R.drawable.ic_baseline_movie_24)

       }
       if(lastSelectedMenu == lives){
           requireView().findViewById<AppCompatImageButton>(R.id.live).background = resources.getDrawable(R.drawable.icon_elbedex)

       }
       if(lastSelectedMenu == sports){
           requireView().findViewById<AppCompatImageButton>(R.id.mylist).background = resources.getDrawable(R.drawable.icon_my)

       }
       if(lastSelectedMenu == reruns){
           requireView().findViewById<AppCompatImageButton>(R.id.rerun).background = resources.getDrawable(R.drawable.ic_baseline_sports_soccer_24)

       }
       if(lastSelectedMenu == special){
           requireView().findViewById<AppCompatImageButton>(R.id.speci).background = resources.getDrawable(R.drawable.movie18)

       }
   }

    /**
     * An else-if chain, so at most one icon changes. A special selection matches the last branch,
     * which sets nothing, so that icon keeps its current background.
     */
    private fun highlightMenuSelection(lastSelectedMenu: String) {
        if(lastSelectedMenu == searcht){

            requireView().findViewById<AppCompatImageButton>(R.id.search).background = resources.getDrawable(R.drawable.ic_focus_search_24)
        } else if (lastSelectedMenu == homes){

            requireView().findViewById<AppCompatImageButton>(R.id.home).background = resources.getDrawable(R.drawable.icon_home_active)
        }else if (lastSelectedMenu == movies){

            requireView().findViewById<AppCompatImageButton>(R.id.Interest).background = resources.getDrawable(R.drawable.icon_feed)
        } else if (lastSelectedMenu == serie){

            requireView().findViewById<AppCompatImageButton>(R.id.series).background = resources.getDrawable(R.drawable.ic_focus_movie_24)
        } else if (lastSelectedMenu == lives){

            requireView().findViewById<AppCompatImageButton>(R.id.live).background = resources.getDrawable(R.drawable.icon_elbedex)
        } else if (lastSelectedMenu == sports){

            requireView().findViewById<AppCompatImageButton>(R.id.mylist).background = resources.getDrawable(R.drawable.icon_my)
        } else if (lastSelectedMenu == reruns){

            requireView().findViewById<AppCompatImageButton>(R.id.rerun).background = resources.getDrawable(R.drawable.ic_focus_rerun_24)
        }else if (lastSelectedMenu == special){
        }
    }

    /**
     * Both branches give all labels and the usersum block the same visibility and differ only in
     * the logo: GONE shows the icon_only mipmap, and any other value, INVISIBLE included, shows
     * the full logo.
     */
    private fun enableNavMenuViews(visibility: Int) {
        if(visibility == View.GONE){
            requireView().findViewById<TextView>(R.id.userinfo_txt).visibility = visibility
            requireView().findViewById<ImageView>(R.id.imagelogo).setBackgroundResource(R.mipmap.icon_only)
            requireView().findViewById<TextView>(R.id.setting_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.searc_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.home_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.interest_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.series_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.live_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.mylist_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.rerun_txt).visibility = visibility
            // usersum holds the account summary filled in by setUser, so it is shown only while
            // the menu is open.
            requireView().findViewById<LinearLayout>(R.id.usersum).visibility = visibility
            requireView().findViewById<TextView>(R.id.spec_txt).visibility = visibility
        }else{
            requireView().findViewById<TextView>(R.id.userinfo_txt).visibility = visibility
            requireView().findViewById<ImageView>(R.id.imagelogo).setBackgroundResource(R.mipmap.logo)
            requireView().findViewById<TextView>(R.id.setting_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.searc_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.home_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.interest_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.series_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.live_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.mylist_txt).visibility = visibility
            requireView().findViewById<TextView>(R.id.rerun_txt).visibility = visibility
            requireView().findViewById<LinearLayout>(R.id.usersum).visibility = visibility
            requireView().findViewById<TextView>(R.id.spec_txt).visibility = visibility

        }
    }

    /**
     * Each call replaces the earlier listener, and the key listeners read the field at key time,
     * so a replacement affects the next press on every entry.
     */
    fun setFragmentChangeListener(callback : FragmentChangeListener){
        fragmentChangeListener = callback
    }
    /**
     * Sets the receiver for right-press close events; each call replaces the earlier listener.
     */
    fun setNavigationStateListener(callback : NavigationStateListener){
        navigationStateListener = callback
    }
}
