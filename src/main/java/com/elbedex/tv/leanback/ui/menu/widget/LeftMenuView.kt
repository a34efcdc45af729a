/*
 * Builds a vertical TV side menu of fourteen rows and forwards each row click, as an int id from
 * the companion object, to the host context, which must implement MenuItemClickListener. The view
 * has two looks: expanded, with labels and account info shown, rows focusable, hover backgrounds
 * and focus on the selected row, and collapsed, with labels cleared, rows transparent and the
 * selected icon tinted with color_focus. The field currentSelected is the shared state that every
 * tint and focus method reads. Callers change it through setupDefaultMenu, changeFocusTo or the
 * setter, then call setupMenuExpandedUI or setupMenuClosedUI to repaint. The companion also holds
 * string tags and a width animation helper.
 */
package com.elbedex.tv.leanback.ui.menu.widget

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.menu.profile_name

/**
 * A LinearLayout that inflates its own rows. Every lookup below goes through findViewById on this
 * view, so each id it uses must exist in R.layout.menu_layout.
 */
class LeftMenuView : LinearLayout {
    private var leftMenusShown = false
    private var menuItemClick: MenuItemClickListener? = null
    private var mContext: Context? = null
    /**
     * Empty until setupMenuUI runs. setMenusText reads indices 0 to 11 and 13, so R.array.leftMenu
     * needs at least fourteen entries, or expanding throws an index error.
     */
    private var menuTitles: Array<String> = arrayOf()
    /**
     * The menu id, 1 to 14, that focus and tint methods act on; it starts at HOME_MENU. Assigning
     * it repaints nothing; one of the apply methods must run after it.
     */
    var currentSelected = HOME_MENU

    /**
     * Kotlin already generates a JVM setter named setCurrentSelected for the property above, so
     * this function gets the JVM name selectRow to avoid a signature clash. Kotlin callers still
     * write setCurrentSelected(id).
     */
    @JvmName("selectRow") fun setCurrentSelected(id: Int) { currentSelected = id }

    /**
     * All three constructors end in setupMenuUI, including the two-argument one used for XML
     * inflation, so each of them requires the host context to be a MenuItemClickListener.
     */
    constructor(context: Context) : super(context) {
        setupMenuUI(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupMenuUI(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupMenuUI(context)
    }

    /**
     * Runs from every constructor. It loads the titles from resources, inflates the rows and binds
     * one click listener per row.
     */
    private fun setupMenuUI(context: Context) {
        mContext = context
        // The cast throws ClassCastException at construction if the context does not implement
        // MenuItemClickListener. After it succeeds, the non-null assertions in the listeners below
        // cannot fail.
        menuItemClick = context as MenuItemClickListener
        // Loads the titles once here. A language change only reaches the labels if changelangMenu
        // runs before the next expand.
        menuTitles = resources.getStringArray(R.array.leftMenu)
        orientation = VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the parent with attachToRoot true puts the layout's views under this
        // view. The findViewById calls that follow depend on this step coming first.
        inflater.inflate(R.layout.menu_layout, this, true)

        // Each listener ignores its view argument and sends a fixed companion constant. Clicking
        // the search row, for example, calls menuItemClick(1).
        findViewById<LinearLayout>(R.id.cllSearchView).setOnClickListener { view: View? ->
            menuItemClick!!.menuItemClick(SEARCH_MENU)
        }
        findViewById<LinearLayout>(R.id.cllHomeView).setOnClickListener { view: View? ->
            menuItemClick!!.menuItemClick(HOME_MENU)
        }
        findViewById<LinearLayout>(R.id.cllMovieView).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                MOVIE_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllSeriseView).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                SERIES_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllInterestView).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                INTEREST_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllElbeDexView).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                ELBEDEX_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllLiveView).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                LIVE_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllLiveSportView).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                SPORT_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllRerunView).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                RERUN_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllKidView).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                KIDS_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllMylist).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                MY_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllSpacial).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                SPACIAL_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllProfile).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                PROFILE_MENU
            )
        }
        findViewById<LinearLayout>(R.id.cllSetting).setOnClickListener { v: View? ->
            menuItemClick!!.menuItemClick(
                SETTING_MENU
            )
        }
    }

    /**
     * Moves focus to the row that matches currentSelected. For an id outside 1 to 14 no branch
     * matches and focus stays where it is. requestFocus has no effect on a view that is not
     * focusable, so setupMenuExpandedUI calls this last.
     */
    private fun focusCurrentSelectedMenu() {
        when (currentSelected) {
            SEARCH_MENU -> findViewById<LinearLayout>(R.id.cllSearchView).requestFocus()
            HOME_MENU -> findViewById<LinearLayout>(R.id.cllHomeView).requestFocus()
            MOVIE_MENU -> findViewById<LinearLayout>(R.id.cllMovieView).requestFocus()
            SERIES_MENU -> findViewById<LinearLayout>(R.id.cllSeriseView).requestFocus()
            INTEREST_MENU -> findViewById<LinearLayout>(R.id.cllInterestView).requestFocus()
            ELBEDEX_MENU -> findViewById<LinearLayout>(R.id.cllElbeDexView).requestFocus()
            LIVE_MENU -> findViewById<LinearLayout>(R.id.cllLiveView).requestFocus()
            SPORT_MENU -> findViewById<LinearLayout>(R.id.cllLiveSportView).requestFocus()
            RERUN_MENU -> findViewById<LinearLayout>(R.id.cllRerunView).requestFocus()
            KIDS_MENU -> findViewById<LinearLayout>(R.id.cllKidView).requestFocus()
            MY_MENU -> findViewById<LinearLayout>(R.id.cllMylist).requestFocus()
            SPACIAL_MENU -> findViewById<LinearLayout>(R.id.cllSpacial).requestFocus()
            PROFILE_MENU -> findViewById<LinearLayout>(R.id.cllProfile).requestFocus()
            SETTING_MENU -> findViewById<LinearLayout>(R.id.cllSetting).requestFocus()
        }
    }

    /**
     * Gives every one of the fourteen rows the same drawable_menu_hover background.
     * currentSelected plays no part here, so all rows look the same after this runs.
     */
    private fun highlightCurrentSelectedMenu() {
        findViewById<LinearLayout>(R.id.cllSearchView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllHomeView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllMovieView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllSeriseView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllInterestView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllElbeDexView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllLiveView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllLiveSportView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllRerunView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllKidView).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllMylist).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllSpacial).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllProfile).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
        findViewById<LinearLayout>(R.id.cllSetting).background =
            ContextCompat.getDrawable(context, R.drawable.drawable_menu_hover)
    }

    /**
     * Hides the account name and expiry and empties every label. This is how the collapsed menu
     * shows icons only.
     */
    private fun resetMenusText() {
        val name = findViewById<TextView>(R.id.accountName)
        name.beInvisible()
        val expire = findViewById<TextView>(R.id.accountExpire)
        expire.beInvisible()

        // The fourteen labels are cleared one by one. A new row needs its label added here, in
        // setMenusText, and in R.array.leftMenu.
        findViewById<TextView>(R.id.txtHomeMenuLabel ).text =""
        findViewById<TextView>(R.id.txtSearchMenuLabel).text = ""
        findViewById<TextView>(R.id.txtMovieMenuLabel).text = ""
        findViewById<TextView>(R.id.txtSeriesMenuLabel).text = ""
        findViewById<TextView>(R.id.txtInterestMenuLabel).text =""
        findViewById<TextView>(R.id.txtElbeDexMenuLabel).text = ""
        findViewById<TextView>(R.id.txtLiveMenuLabel).text =""
        findViewById<TextView>(R.id.txtLiveSportMenuLabel).text= ""
        findViewById<TextView>(R.id.txtRerunMenuLabel).text = ""
        findViewById<TextView>(R.id.txtKidMenuLabel).text = ""
        findViewById<TextView>(R.id.txtSpacialMenuLabel).text = ""
        findViewById<TextView>(R.id.txtMylistMenuLabel).text = ""
        findViewById<TextView>(R.id.txtProfileMenuLabel).text = ""
        findViewById<TextView>(R.id.txtSettingMenuLabel).text = ""
    }
    /**
     * Re-reads R.array.leftMenu, so the labels set on the next expand use the resources' current
     * language.
     */
    fun changelangMenu(){
        menuTitles = resources.getStringArray(R.array.leftMenu)
    }

    /**
     * Shows the account views again and fills the labels from menuTitles, which must already hold
     * at least fourteen entries.
     */
    private fun setMenusText() {
        val name = findViewById<TextView>(R.id.accountName)
        name.beVisible()
        val expire = findViewById<TextView>(R.id.accountExpire)
        expire.beVisible()

        // Title indices do not follow the menu ids. Index 0 is Home, whose id is 2, and index 1 is
        // Search, whose id is 1. Changing the string-array order moves labels onto other rows.
        findViewById<TextView>(R.id.txtHomeMenuLabel).text=  menuTitles[0]
        findViewById<TextView>(R.id.txtSearchMenuLabel).text= menuTitles[1]
        findViewById<TextView>(R.id.txtMovieMenuLabel).text= menuTitles[2]
        findViewById<TextView>(R.id.txtSeriesMenuLabel).text= menuTitles[3]

         findViewById<TextView>(R.id.txtInterestMenuLabel).text= menuTitles[4]
         findViewById<TextView>(R.id.txtElbeDexMenuLabel).text= menuTitles[5]

        findViewById<TextView>(R.id.txtLiveMenuLabel).text= menuTitles[6]
        findViewById<TextView>(R.id.txtLiveSportMenuLabel).text=  menuTitles[7]
        findViewById<TextView>(R.id.txtRerunMenuLabel).text=  menuTitles[8]
       findViewById<TextView>(R.id.txtKidMenuLabel).text=  menuTitles[9]
        // Index 10 fills the Mylist label and index 11 the Spacial label, while their ids are 11
        // and 12.
        findViewById<TextView>(R.id.txtMylistMenuLabel).text=  menuTitles[10]
         findViewById<TextView>(R.id.txtSpacialMenuLabel).text=  menuTitles[11]

        // Guests see a login label instead of a profile name
        val tvProfileLabel = findViewById<TextView>(R.id.txtProfileMenuLabel)
        // Only the exact string "guest" selects the login label. Any other usermode, null
        // included, shows profile_name. Index 12 of menuTitles is never read.
        if(MenuActivity.usermode == "guest") tvProfileLabel.text = tvProfileLabel.context.getString(R.string.login_button)
        else tvProfileLabel.text = profile_name

        // The settings label takes index 13, the last index this method reads.
        findViewById<TextView>(R.id.txtSettingMenuLabel).text=  menuTitles[13]
    }

    /**
     * Expands the menu in four steps that must stay in this order: set the labels, make the
     * children focusable and tint the selected icon white, apply the hover backgrounds, then
     * request focus on the selected row.
     */
    fun setupMenuExpandedUI() {
        // The block runs on the main thread at least 100 ms after this call, and nothing cancels
        // it. If setupMenuClosedUI runs inside that window, the expanded state is still applied
        // afterwards.
        Handler(Looper.getMainLooper()).postDelayed({
            setMenusText()
            changeMenuFocusStatus(true)
            highlightCurrentSelectedMenu()
            focusCurrentSelectedMenu()
        }, 100)
    }

    /**
     * Collapses the menu at once, with no delay. It clears the labels, then turns off focusability
     * and applies the transparent backgrounds and the color_focus tint.
     */
    fun setupMenuClosedUI() {
        resetMenusText()
        changeMenuFocusStatus(false)
    }

    /**
     * Sets all fourteen row backgrounds to transparent, removing the hover drawable left by an
     * expand.
     */
    private fun setBackgroundFocus(){
        findViewById<LinearLayout>(R.id.cllSearchView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllHomeView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllMovieView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllSeriseView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllInterestView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllElbeDexView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllLiveView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllLiveSportView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllRerunView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllKidView).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllMylist).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllSpacial).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllProfile).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        findViewById<LinearLayout>(R.id.cllSetting).setBackgroundColor(
            ContextCompat.getColor(
                this.context,
                R.color.transparent
            )
        )
        // Only the selected row's icon is tinted color_focus. Other icons keep whatever tint they
        // had, so the earlier resetMenus call in setupDefaultMenu or changeFocusTo is what clears
        // a previous selection.
        when (currentSelected) {
            SEARCH_MENU -> findViewById<ImageView>(R.id.civSearch).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            HOME_MENU -> findViewById<ImageView>(R.id.civHome).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            MOVIE_MENU -> findViewById<ImageView>(R.id.civMovie).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            SERIES_MENU -> findViewById<ImageView>(R.id.civSeries).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            INTEREST_MENU -> findViewById<ImageView>(R.id.civInterest).imageTintList=
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            ELBEDEX_MENU -> findViewById<ImageView>(R.id.civElbeDex).imageTintList=
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            LIVE_MENU -> findViewById<ImageView>(R.id.civLive).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            SPORT_MENU -> findViewById<ImageView>(R.id.civLiveSport).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            RERUN_MENU -> findViewById<ImageView>(R.id.civRerun).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            KIDS_MENU -> findViewById<ImageView>(R.id.civKid).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            MY_MENU -> findViewById<ImageView>(R.id.civMyList).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            SPACIAL_MENU -> findViewById<ImageView>(R.id.civSpacial).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            PROFILE_MENU -> findViewById<ImageView>(R.id.civProfile).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
            SETTING_MENU -> findViewById<ImageView>(R.id.civSetting).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_focus))
        }
    }

    /**
     * Turns focusability on or off for the fourteen rows directly by id. changeMenuFocusStatus
     * works on this view's direct children instead.
     */
    fun setfocus(toShow : Boolean){
        findViewById<LinearLayout>(R.id.cllSearchView).isFocusable = toShow

        findViewById<LinearLayout>(R.id.cllHomeView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllMovieView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllSeriseView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllInterestView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllElbeDexView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllLiveView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllLiveSportView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllRerunView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllKidView).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllMylist).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllSpacial).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllProfile).isFocusable = toShow
        findViewById<LinearLayout>(R.id.cllSetting).isFocusable = toShow
    }
    /**
     * Goes through this view's direct children, which are the views inflated by setupMenuUI. When
     * childCount is 0, nothing runs, including the tint step.
     */
    private fun changeMenuFocusStatus(status: Boolean) {
        for (i in 0 until this@LeftMenuView.childCount) {
            val view = this@LeftMenuView.getChildAt(i)
            view.isFocusable = status
            // Focusability in touch mode is set together with plain focusability, so both change
            // as a pair.
            view.isFocusableInTouchMode = status
            // The branch runs once per child, so setBackgroundFocus or changeMenuColor repeats
            // childCount times. Each pass writes the same values, so the result matches a single
            // pass.
            if(!status){
                setBackgroundFocus()
            }else{
                // In the expanded case the direct child's own background turns transparent before
                // the selected icon is tinted white.
                view.setBackgroundColor(view.resources.getColor(R.color.transparent))
                changeMenuColor()
            }
        }
    }

   /**
    * Tints only the selected icon white, the expanded-state color, in contrast to color_focus in
    * the collapsed state. The first four lookups tolerate a missing icon and the rest do not.
    */
   private fun changeMenuColor(){
        when (currentSelected) {
            SEARCH_MENU -> findViewById<ImageView?>(R.id.civSearch)?.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            HOME_MENU -> findViewById<ImageView?>(R.id.civHome)?.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            MOVIE_MENU -> findViewById<ImageView?>(R.id.civMovie)?.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            SERIES_MENU -> findViewById<ImageView?>(R.id.civSeries)?.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            INTEREST_MENU -> findViewById<ImageView>(R.id.civInterest).imageTintList=
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            ELBEDEX_MENU -> findViewById<ImageView>(R.id.civElbeDex).imageTintList=
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            LIVE_MENU -> findViewById<ImageView>(R.id.civLive).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            SPORT_MENU -> findViewById<ImageView>(R.id.civLiveSport).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            RERUN_MENU -> findViewById<ImageView>(R.id.civRerun).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            KIDS_MENU -> findViewById<ImageView>(R.id.civKid).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            MY_MENU -> findViewById<ImageView>(R.id.civMyList).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            SPACIAL_MENU -> findViewById<ImageView>(R.id.civSpacial).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            PROFILE_MENU -> findViewById<ImageView>(R.id.civProfile).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            SETTING_MENU -> findViewById<ImageView>(R.id.civSetting).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
        }

    }

    /**
     * Sets the selection and applies the collapsed styling, without posting anything or moving
     * focus. The icons go back to white first, so the previous selection loses its tint.
     */
    fun setupDefaultMenu(menuId: Int) {
        resetMenus()
        currentSelected = menuId
        changeMenuFocusStatus(false)
    }

    /**
     * Moves the selection without collapsing anything. It resets every icon to white and every row
     * to transparent, then gives all rows the hover background. Focus and labels stay unchanged.
     */
    fun changeFocusTo(menuId: Int) {
        resetMenus()
        currentSelected = menuId
        highlightCurrentSelectedMenu()
    }

    /**
     * Returns the whole menu to a neutral look: every icon tinted white and every row background
     * transparent. Both setupDefaultMenu and changeFocusTo call it before storing the new
     * selection.
     */
    private fun resetMenus() {
        // One ColorStateList is built and shared by all fourteen icons, so the color is resolved
        // only once.
        val color = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))

            findViewById<ImageView?>(R.id.civSearch)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllSearchView).setBackgroundColor(Color.TRANSPARENT)

        // HOME MENU
            findViewById<ImageView?>(R.id.civHome)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllHomeView).setBackgroundColor(Color.TRANSPARENT)

        // MOVIE MENU
            findViewById<ImageView?>(R.id.civMovie)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllMovieView).setBackgroundColor(Color.TRANSPARENT)


        // SERIES MENU
            findViewById<ImageView?>(R.id.civSeries)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllSeriseView).setBackgroundColor(Color.TRANSPARENT)


        // INTEREST MENU
            findViewById<ImageView?>(R.id.civInterest)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllInterestView).setBackgroundColor(Color.TRANSPARENT)


        // LIVE BOX MENU
            findViewById<ImageView?>(R.id.civElbeDex)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllElbeDexView).setBackgroundColor(Color.TRANSPARENT)


        // LIVE MENU
            findViewById<ImageView?>(R.id.civLive)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllLiveView).setBackgroundColor(Color.TRANSPARENT)


        // LIVE SPORT MENU
            findViewById<ImageView?>(R.id.civLiveSport)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllLiveSportView).setBackgroundColor(Color.TRANSPARENT)


        // RERUN MENU
            findViewById<ImageView?>(R.id.civRerun)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllRerunView).setBackgroundColor(Color.TRANSPARENT)


        // KID MENU
            findViewById<ImageView>(R.id.civKid).imageTintList =color
            findViewById<LinearLayout>(R.id.cllKidView).setBackgroundColor(Color.TRANSPARENT)


        // Mylist MENU
            findViewById<ImageView?>(R.id.civMyList)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllMylist).setBackgroundColor(Color.TRANSPARENT)


            // Spacial MENU
            findViewById<ImageView?>(R.id.civSpacial)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllSpacial).setBackgroundColor(Color.TRANSPARENT)



            // PROFILE MENU
            findViewById<ImageView?>(R.id.civProfile)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllProfile).setBackgroundColor(Color.TRANSPARENT)


        // SETTING MENU
            findViewById<ImageView?>(R.id.civSetting)?.imageTintList =color
            findViewById<LinearLayout>(R.id.cllSetting).setBackgroundColor(Color.TRANSPARENT)


    }

    /**
     * Implemented by the host context. It receives one of the companion ids, 1 to 14, each time a
     * row is clicked.
     */
    interface MenuItemClickListener {
        fun menuItemClick(menuId: Int)
    }

    /**
     * With false it gives all rows the hover background. With true it finds the descendant, or
     * this view itself, whose id is rlLeftMenu and paints it with the menutab color.
     */
    private fun MenuFocusStatus(focusGain: Boolean) {
        if (!focusGain) {
            highlightCurrentSelectedMenu()
        } else {
            // findViewById also checks this view's own id, so this finds the LeftMenuView itself
            // when it carries that id.
            val look = findViewById<LeftMenuView>(R.id.rlLeftMenu)
            look.setBackgroundColor(resources.getColor(R.color.menutab))
        }
    }

    companion object {
        /**
         * Row ids sent to MenuItemClickListener and compared against currentSelected. They run
         * from 1 to 14 with no gaps, and every when block above lists all fourteen.
         */
        const val SEARCH_MENU = 1
        const val HOME_MENU = 2
        const val MOVIE_MENU = 3
        const val SERIES_MENU= 4
        const val INTEREST_MENU=5
        const val ELBEDEX_MENU= 6
        const val LIVE_MENU = 7
        const val SPORT_MENU = 8
        const val RERUN_MENU = 9
        const val KIDS_MENU = 10
        const val MY_MENU = 11    // My list
        const val SPACIAL_MENU = 12
        const val PROFILE_MENU = 13
        const val SETTING_MENU = 14

        /**
         * String tags paired with the menus. TAG_KIDS has the value "TAG_KIDS", while every other
         * tag leaves out the prefix.
         */
        const val TAG_HOME = "HOME"
        const val TAG_LIVE = "LIVE"
        const val TAG_SERIES = "SERIES"
        const val TAG_MOVIE = "MOVIE"
        const val TAG_RERUN = "RERUN"
        const val TAG_SPORT = "SPORT"
        const val TAG_KIDS = "TAG_KIDS"
        const val TAG_SEARCH = "SEARCH"
        const val TAG_PROFILE = "PROFILE"
        const val TAG_SETTINGS = "SETTINGS"
        const val TAG_SPACIAL = "SPACIAL"
        const val TAG_MY = "MY_LIST"
        const val TAG_INTEREST ="INTEREST"
        const val TAG_ELBEDEX = "ELBEDEX"

        /**
         * Animates a view's width using the animator's values. With ValueAnimator.ofInt(80, 300),
         * for example, the width grows from 80 to 300 pixels over 100 ms, speeding up toward the
         * end.
         */
        fun animateView(view: View, valueAnimator: ValueAnimator) {
            valueAnimator.addUpdateListener { animation ->
                view.layoutParams.width = animation.animatedValue as Int
                // Changing the width in the layout params takes effect only after requestLayout,
                // so each frame calls it.
                view.requestLayout()
            }
            // This overrides any interpolator and duration the caller set. Each call also adds one
            // more update listener, so passing the same animator twice makes each frame set the
            // width twice.
            valueAnimator.interpolator = AccelerateInterpolator()
            valueAnimator.duration = 100
            valueAnimator.start()
        }

    }

}
