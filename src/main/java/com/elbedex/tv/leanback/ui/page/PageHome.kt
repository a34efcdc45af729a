/*
 * Builds the main Leanback browse screen. Each header is a PageRow, and its content fragment is
 * created only when needed by PageRowFragmentFactory, chosen by the header id. onCreate sets up
 * the headers and background, fills the header names, schedules the rows two seconds later, and
 * registers the factory for PageRow. special_ID picks one of two row sets: eleven rows, or twelve
 * rows that add the 18+ page. It is set from MenuActivity's showSpecialMov in onResume and
 * closePinView and also decides which ids the factory accepts. setlang clears the rows and runs
 * the loading step again.
 */
package com.elbedex.tv.leanback.ui.page

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.Toast.LENGTH_SHORT
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.PageRow
import androidx.leanback.widget.Row
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ilnterface.TogglePinView
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.LanguageLocale
import com.elbedex.tv.leanback.ui.account.FragmentAccount
import com.elbedex.tv.leanback.ui.interest.FragmentMainInterest
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.elbedex.FragmentMainElbeDex
import com.elbedex.tv.leanback.ui.mylist.Mylist_Fragment
import com.elbedex.tv.leanback.ui.page.vod.SampleFragment
import com.elbedex.tv.leanback.ui.setting.FragmentSetting
import com.elbedex.tv.leanback.ui.setting.SettingViewActivity

/**
 * Top-level names in this package. KEY_FILESHARE and KEY_SESSIONID are the preference file and key
 * that HomeActivity reads the session id from.
 */
var KEY_USERMODE = "USER_MODE"
var KEY_FILESHARE = "FILESHARE_KEY"
var KEY_SESSIONID ="SESSION_ID"

class PageHome : BrowseSupportFragment() ,TogglePinView {
    /**
     * Row list shown in the headers panel. It is created in loadData, so it exists before
     * onResume, closePinView or setlang clear it.
     */
    lateinit var mRowsAdapter : ArrayObjectAdapter

    /**
     * Set to 1 when the special row set is active and 0 otherwise. Only the value 1 is tested; any
     * other value selects the normal set.
     */
    var special_ID: Int = 0
    /**
     * Header ids are shared by createRows and the factory's when branches, so each id must stay
     * unique or the factory would build the wrong page.
     */
    var HEAD_PAGE_INDEX_HOME : Long = 1
    /**
     * The display names start empty and are filled in loadData, which runs before any row is
     * created.
     */
    var HEAD_PAGE_NAME_HOME = ""
    var HEAD_PAGE_INDEX_MOVIE : Long = 2
    var HEAD_PAGE_NAME_MOVIE = ""
    var HEAD_PAGE_INDEX_SERIES : Long = 3
    var HEAD_PAGE_NAME_SERIES = ""
    var HEAD_PAGE_INDEX_TV : Long = 4
    var HEAD_PAGE_NAME_TV = ""
    var HEAD_PAGE_INDEX_SETTING : Long = 5
    var HEAD_PAGE_NAME_SETTING = ""
    var HEAD_PAGE_INDEX_FAV : Long = 6
    var HEAD_PAGE_NAME_FAV = ""
    var HEAD_PAGE_INDEX_SPORT : Long = 7
    var HEAD_PAGE_NAME_SPORT = ""
    var HEAD_PAGE_INDEX_RERUN : Long = 8
    var HEAD_PAGE_NAME_RERUN = ""
    var HEAD_PAGE_INDEX_SPECIAL : Long = 9
    var HEAD_PAGE_NAME_SPECIAL = ""
    var HEAD_PAGE_NAME_PROFILE = ""
    var HEAD_PAGE_INDEX_PROFILE : Long = 10
    var HEAD_PAGE_NAME_ELBEDEX = ""
    var HEAD_PAGE_INDEX_ELBEDEX : Long = 11
    var HEAD_PAGE_NAME_INTEREST = ""
    var HEAD_PAGE_INDEX_INTEREST : Long = 12

    var HEAD_PAGE_NAME_SEARCH = ""
    /**
     * The search id is handled by the factory, where it builds the same home fragment as the home
     * row.
     */
    var HEAD_PAGE_INDEX_SEARCH : Long = 13
    /**
     * Set up in onCreate and handed to the factory, which passes it on to the content fragments it
     * builds.
     */
    lateinit var mBackgroundManager : BackgroundManager


    companion object {
        const val showTitles = 20
        var sessionId: String = ""
        /**
         * Delegating to MenuActivity's companion property means reads and writes here change that
         * single value, not a separate copy.
         */
        var myLanguageLocale by MenuActivity.Companion::myLanguageLocale
        /**
         * Also delegated to MenuActivity's companion, so a change made there is what onResume and
         * closePinView read here.
         */
        var showSpecialMov by MenuActivity.Companion::showSpecialMov
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get language
        val langingAs = LanguageLocale(activity as Context)
        // The loaded locale is written through the delegate into MenuActivity's companion.
        myLanguageLocale = langingAs.loadLocale()

        // Registers this fragment so SettingViewActivity can call closePinView and setlang on it.
        SettingViewActivity.setTogglePinViewListener(this)
        
        setupUi()
        loadData()
        mBackgroundManager = BackgroundManager.getInstance(activity)
        // The activity is attached during onCreate, so the !! holds here. The background is drawn
        // behind every page of the browse screen.
        mBackgroundManager.attach(activity!!.window)
        mBackgroundManager.drawable =
            resources.getDrawable(R.drawable.bg_color)
        // Every PageRow added to the adapter gets its fragment from this factory when its header
        // is selected.
        mainFragmentRegistry.registerFragment(
            PageRow::class.java,
            PageRowFragmentFactory(mBackgroundManager)
        )
    }

    private fun setupUi() {
        // Check to be sure the back will return to the tabs before exiting the main screen.
        headersState = BrowseSupportFragment.HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = true // If changed back will exit immediately.

        // set fastLane (or headers) background color
        brandColor = ContextCompat.getColor(requireContext(), R.color.menutab)
        // Holds back the browse entrance animation until loadData's delayed task calls
        // startEntranceTransition after the rows have been added.
        prepareEntranceTransition()
    }

    private fun loadData() {
        // The names are assigned here rather than where they are declared, so setlang can run this
        // step again.
        HEAD_PAGE_NAME_SEARCH = "ค้นหา"
        HEAD_PAGE_NAME_HOME = "หน้าหลัก"
        HEAD_PAGE_NAME_MOVIE = "ภาพยนตร์"
        HEAD_PAGE_NAME_SERIES = "ซีรี่ย์"

        HEAD_PAGE_NAME_TV = "รายการสด"
        HEAD_PAGE_NAME_INTEREST = "น่าสนใจ"
        HEAD_PAGE_NAME_PROFILE = "โปรไฟล์ฉัน"
        HEAD_PAGE_NAME_ELBEDEX = "ElbeDex +"

        HEAD_PAGE_NAME_SETTING = "ตั้งค่า"
        HEAD_PAGE_NAME_SPECIAL = "Spacial 18+"
        HEAD_PAGE_NAME_FAV = "ของฉัน"
        HEAD_PAGE_NAME_SPORT = "LiveSport"
        HEAD_PAGE_NAME_RERUN = "รายการรีรัน"

        // A new adapter is created on every call and replaces the previous one, so setlang ends up
        // with a fresh adapter.
        mRowsAdapter = ArrayObjectAdapter(ListRowPresenter())
        adapter = mRowsAdapter // put into BrowseFragment for header row
        // Handler() uses the looper of the calling thread, which is the main thread in onCreate.
        // The rows appear 2000 ms after this call, and the entrance transition starts right after
        // them.
        Handler().postDelayed({
                createRows()
            startEntranceTransition()
        }, 2000L)
    }

    private fun createRows() {
        // Worked example: with special_ID set to 1, twelve rows are added, and the special row (id
        // 9) sits between rerun and "my list". Any other value adds the same order without it,
        // giving eleven rows.
        if(special_ID==1) {
            // Special mode also shows the 18+ row
            val header= HeaderItem(HEAD_PAGE_INDEX_HOME, HEAD_PAGE_NAME_HOME)
            val row= PageRow(header)
            mRowsAdapter.add(row)
            val header2= HeaderItem(HEAD_PAGE_INDEX_MOVIE, HEAD_PAGE_NAME_MOVIE)
            val row2= PageRow(header2)
            mRowsAdapter.add(row2)
            val header3= HeaderItem(HEAD_PAGE_INDEX_SERIES, HEAD_PAGE_NAME_SERIES)
            val row3= PageRow(header3)
            mRowsAdapter.add(row3)
            val header5= HeaderItem(HEAD_PAGE_INDEX_INTEREST, HEAD_PAGE_NAME_INTEREST)
            val row5= PageRow(header5)
            mRowsAdapter.add(row5)
            val header6= HeaderItem(HEAD_PAGE_INDEX_ELBEDEX, HEAD_PAGE_NAME_ELBEDEX)
            val row6= PageRow(header6)
            mRowsAdapter.add(row6)
            val header7= HeaderItem(HEAD_PAGE_INDEX_TV, HEAD_PAGE_NAME_TV)
            val row7= PageRow(header7)
            mRowsAdapter.add(row7)
            val headers= HeaderItem(HEAD_PAGE_INDEX_SPORT, HEAD_PAGE_NAME_SPORT)
            val rows= PageRow(headers)
            mRowsAdapter.add(rows)
            val headerrr= HeaderItem(HEAD_PAGE_INDEX_RERUN, HEAD_PAGE_NAME_RERUN)
            val rowrr= PageRow(headerrr)
            mRowsAdapter.add(rowrr)
            val headersp= HeaderItem(HEAD_PAGE_INDEX_SPECIAL, HEAD_PAGE_NAME_SPECIAL)
            val rowsp= PageRow(headersp)
            mRowsAdapter.add(rowsp)

            val header4= HeaderItem(HEAD_PAGE_INDEX_FAV, HEAD_PAGE_NAME_FAV)
            val row4= PageRow(header4)
            mRowsAdapter.add(row4)
            val header17= HeaderItem(HEAD_PAGE_INDEX_PROFILE, HEAD_PAGE_NAME_PROFILE)
            val row17= PageRow(header17)
            mRowsAdapter.add(row17)
            val header8= HeaderItem(HEAD_PAGE_INDEX_SETTING, HEAD_PAGE_NAME_SETTING)
            val row8= PageRow(header8)
            mRowsAdapter.add(row8)
        }else {
            val header= HeaderItem(HEAD_PAGE_INDEX_HOME, HEAD_PAGE_NAME_HOME)
            val row= PageRow(header)
            mRowsAdapter.add(row)
            val header2= HeaderItem(HEAD_PAGE_INDEX_MOVIE, HEAD_PAGE_NAME_MOVIE)
            val row2= PageRow(header2)
            mRowsAdapter.add(row2)
            val header3= HeaderItem(HEAD_PAGE_INDEX_SERIES, HEAD_PAGE_NAME_SERIES)
            val row3= PageRow(header3)
            mRowsAdapter.add(row3)
            val header5= HeaderItem(HEAD_PAGE_INDEX_INTEREST, HEAD_PAGE_NAME_INTEREST)
            val row5= PageRow(header5)
            mRowsAdapter.add(row5)
            val header6= HeaderItem(HEAD_PAGE_INDEX_ELBEDEX, HEAD_PAGE_NAME_ELBEDEX)
            val row6= PageRow(header6)
            mRowsAdapter.add(row6)
            val header7= HeaderItem(HEAD_PAGE_INDEX_TV, HEAD_PAGE_NAME_TV)
            val row7= PageRow(header7)
            mRowsAdapter.add(row7)
            val headers= HeaderItem(HEAD_PAGE_INDEX_SPORT, HEAD_PAGE_NAME_SPORT)
            val rows= PageRow(headers)
            mRowsAdapter.add(rows)
            val headerrr= HeaderItem(HEAD_PAGE_INDEX_RERUN, HEAD_PAGE_NAME_RERUN)
            val rowrr= PageRow(headerrr)
            mRowsAdapter.add(rowrr)
            val header4= HeaderItem(HEAD_PAGE_INDEX_FAV, HEAD_PAGE_NAME_FAV)
            val row4= PageRow(header4)
            mRowsAdapter.add(row4)
            val header17= HeaderItem(HEAD_PAGE_INDEX_PROFILE, HEAD_PAGE_NAME_PROFILE)
            val row17= PageRow(header17)
            mRowsAdapter.add(row17)
            val header8= HeaderItem(HEAD_PAGE_INDEX_SETTING, HEAD_PAGE_NAME_SETTING)
            val row8= PageRow(header8)
            mRowsAdapter.add(row8)
        }
    }

    /**
     * inner class, so createFragment can read special_ID and the header fields of the enclosing
     * PageHome and call its setTitle.
     */
    inner class PageRowFragmentFactory(private var mBackgroundManager: BackgroundManager) :
        FragmentFactory<Fragment>() {

            /**
             * Called by BrowseSupportFragment when a PageRow header is selected. It sets the
             * browse title and returns a new content fragment for that id. For example, id 2 sets
             * the movie title and returns SampleFragment("movie").
             */
            override fun createFragment(rowObj: Any?): Fragment {
            val row = rowObj as Row
            val fragment : Fragment

            // special_ID is read each time a header is selected, not when the rows were built, so
            // it must match the rows currently in the adapter.
            if(special_ID==1) {
                when (row.headerItem.id) {

                    HEAD_PAGE_INDEX_HOME -> {
                        setTitle(HEAD_PAGE_NAME_HOME)
                        fragment = SampleFragmentHome("home",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_SEARCH -> {
                        setTitle(HEAD_PAGE_NAME_SEARCH)
                        fragment = SampleFragmentHome("home",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_MOVIE -> {
                        setTitle(HEAD_PAGE_NAME_MOVIE)
                        fragment = SampleFragment("movie",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_SERIES -> {
                        setTitle(HEAD_PAGE_NAME_SERIES)
                        fragment = SampleFragment("series",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_TV -> {
                        setTitle(HEAD_PAGE_NAME_TV)
                        fragment = SampleFragmentTV("livetv",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_SETTING -> {
                        setTitle(HEAD_PAGE_NAME_SETTING)
                        fragment = FragmentSetting()
                    }
                    HEAD_PAGE_INDEX_INTEREST -> {
                        setTitle(HEAD_PAGE_NAME_INTEREST)
                        fragment = FragmentMainInterest()
                    }
                    HEAD_PAGE_INDEX_ELBEDEX -> {
                        setTitle(HEAD_PAGE_NAME_ELBEDEX)
                        fragment = FragmentMainElbeDex()
                    }
                    HEAD_PAGE_INDEX_FAV -> {
                        // In special mode the "my list" page shows a blank title, while the normal
                        // branch shows its name.
                        setTitle("")
                        fragment = Mylist_Fragment()
                    }

                    HEAD_PAGE_INDEX_PROFILE -> {
                        setTitle("โปรไฟล์")
                        fragment = FragmentAccount()
                    }
                    HEAD_PAGE_INDEX_SPORT -> {
                        setTitle(HEAD_PAGE_NAME_SPORT)
                        // This passes PageHome's own companion sessionId, not the one held by
                        // HomeActivity or MenuActivity.
                        fragment = SportFragmentOld(sessionId,mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_RERUN -> {
                        setTitle(HEAD_PAGE_NAME_RERUN)
                        fragment = SampleFragmentTVRerun("livetv",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_SPECIAL -> {
                        setTitle(HEAD_PAGE_NAME_SPECIAL)
                        fragment = SampleFragment("xxx",mBackgroundManager)
                    }

                    else -> {
                        // Any id that is not listed throws, which would crash the page change. In
                        // the normal branch this includes the special id 9.
                        throw IllegalArgumentException(String.format("Invalid row %s", rowObj))
                    }
                }
            }else {
                when (row.headerItem.id) {
                    HEAD_PAGE_INDEX_SEARCH -> {
                        setTitle(HEAD_PAGE_NAME_SEARCH)
                        fragment = SampleFragmentHome("home",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_HOME -> {
                        setTitle(HEAD_PAGE_NAME_HOME)
                        fragment = SampleFragmentHome("home",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_MOVIE -> {
                        setTitle(HEAD_PAGE_NAME_MOVIE)
                        fragment = SampleFragment("movie",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_SERIES -> {
                        setTitle(HEAD_PAGE_NAME_SERIES)
                        fragment = SampleFragment("series",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_TV -> {
                        setTitle(HEAD_PAGE_NAME_TV)
                        fragment = SampleFragmentTV("livetv",mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_SETTING -> {
                        setTitle(HEAD_PAGE_NAME_SETTING)
                        fragment = FragmentSetting()
                    }
                    HEAD_PAGE_INDEX_INTEREST -> {
                        setTitle(HEAD_PAGE_NAME_INTEREST)
                        fragment = FragmentMainInterest()
                    }
                    HEAD_PAGE_INDEX_ELBEDEX -> {
                        setTitle(HEAD_PAGE_NAME_ELBEDEX)
                        fragment = FragmentMainElbeDex()
                    }
                    HEAD_PAGE_INDEX_FAV -> {
                        setTitle(HEAD_PAGE_NAME_FAV)
                        fragment = Mylist_Fragment()
                    }

                    HEAD_PAGE_INDEX_PROFILE -> {
                        setTitle("โปรไฟล์")
                        fragment = FragmentAccount()
                    }
                    HEAD_PAGE_INDEX_SPORT -> {
                        setTitle(HEAD_PAGE_NAME_SPORT)
                        fragment = SportFragmentOld(sessionId,mBackgroundManager)
                    }
                    HEAD_PAGE_INDEX_RERUN -> {
                        setTitle(HEAD_PAGE_NAME_RERUN)
                        fragment = SampleFragmentTVRerun("livetv",mBackgroundManager)
                    }
                    else -> {
                        // Because id 9 is not accepted here, the special row must be removed from
                        // the adapter before special_ID is set back to 0.
                        throw IllegalArgumentException(String.format("Invalid row %s", rowObj))
                    }
                }
            }
            return fragment
        }
    }

    /**
     * Rows are rebuilt only while special mode is on. When it is off, special_ID drops to 0 but
     * the current rows stay until closePinView rebuilds them.
     */
    override fun onResume() {

        if (showSpecialMov) {
            special_ID = 1
            mRowsAdapter.clear()
            createRows()
        }else{
            special_ID = 0
        }

        super.onResume()
    }

    /**
     * Callback from SettingViewActivity. If special mode is still on, only the flag is set. If it
     * is off, the rows are cleared, a toast is shown, and the eleven normal rows are built right
     * away.
     */
    override fun closePinView() {

        if(showSpecialMov){
            special_ID = 1
        } else {
            special_ID = 0
            if (mRowsAdapter != null) {
                mRowsAdapter.clear()
            }
            showToast(requireActivity(),"SpecialPage close", LENGTH_SHORT)
            createRows()
        }
    }

    /**
     * Called after a language change. The old rows are cleared, and loadData then installs a new
     * adapter and schedules createRows and the entrance transition again after 2000 ms.
     */
    override fun setlang() {
        mRowsAdapter.clear()
        loadData()
    }

}
