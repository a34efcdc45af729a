/*
 * Shows one row of two setting cards and opens a screen for the card the user clicks. On attach,
 * loadData builds "label,icon" entries and createCardRow wraps each one in a Setting inside a
 * CardListRow. That row is added to the rows adapter, the host is told the data is ready, and the
 * fragment registers itself as the click listener. onItemClicked takes the text before the first
 * comma of the card title and picks the activity from it. onResume resets the background to a
 * fixed drawable.
 */
package com.elbedex.tv.leanback.ui.page

import android.content.Context
import android.content.Intent

import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.card.CardListRow
import com.elbedex.tv.leanback.model.Setting
import com.elbedex.tv.leanback.ui.account.AccountViewActivity
import com.elbedex.tv.leanback.ui.interest.InterestMainActivity
import com.elbedex.tv.leanback.ui.elbedex.ElbedexMainActivity
import com.elbedex.tv.leanback.ui.mylist.MylistMainActivity
import com.elbedex.tv.leanback.ui.presenter.SettingsIconPresenter
import com.elbedex.tv.leanback.ui.setting.SettingViewActivity

/**
 * Private to this file. It is set in onAttach and read with !! by createCardRow, so it must be set
 * before any row is built.
 */
private var mcontext: Context? = null

class SettingsFragment(var mBackgroundManager: BackgroundManager) : RowsSupportFragment(),
    OnItemViewClickedListener{
    private var title: Array<String>? = null
    private var mRowsAdapter: ArrayObjectAdapter = ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL,false))
    private val image = arrayOf(
        "ic_settings_parental_control",
        "ic_payment_black_24dp",
        "help_black_24dp"
    )

    /**
     * onResume clears and rebuilds the row only when this equals 1.
     */
    var i =0
    /**
     * Field initializers run before this block, so the adapter made on the line above is replaced
     * here by one whose ListRowPresenter shows a single row. That replacement becomes the
     * fragment's adapter.
     */
    init {
        val presenter =  ListRowPresenter()
        presenter.setNumRows(1)
        mRowsAdapter = ArrayObjectAdapter(presenter)
        adapter = mRowsAdapter
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This has to happen before loadData, because createCardRow dereferences mcontext with !!.
        mcontext = requireContext()
        loadData()
        // The host is notified only after the row is in the adapter, so it gets a filled row.
        mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
        setupEventListeners()
    }

    private fun loadData(){
        // Each entry is "label,icon"
        title = arrayOf(
            "โปรไฟล์ฉัน,icon_profile",
            "ตั้งค่า,icon_setting"
        )

        mRowsAdapter.add(createCardRow(title!!))
    }

    private fun setupEventListeners() {
        onItemViewClickedListener = this
    }

    private fun createCardRow(title : Array<String>): ListRow {
        val presenter = SettingsIconPresenter(mcontext!!)
        val adapter = ArrayObjectAdapter(presenter)


        // The loop is fixed to indices 0 and 1. The title array needs at least two entries, or
        // title[j] throws ArrayIndexOutOfBoundsException.
        for (j in 0..1){
            val item = Setting()
            // The whole "label,icon" string is stored here, and onItemClicked splits it later.
            item.title =title[j]
            adapter.add(item)

        }
        val header =  HeaderItem("")
        return CardListRow(header, adapter, null)
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?,
    ) {
        if (item is Setting){
            // For example, "ตั้งค่า,icon_setting" splits to "ตั้งค่า", which selects
            // SettingViewActivity below. A title with no comma is used whole.
            val s = item.title!!.split(",")[0]
            when (s) {
                "ตั้งค่า" -> {
                    val intents = Intent(requireContext(), SettingViewActivity::class.java)
                    startActivity(intents)
                }

                "โปรไฟล์ฉัน" -> {
                    val intents = Intent(requireContext(), AccountViewActivity::class.java)
                    startActivity(intents)
                }
                "ของฉัน" -> {
                    startActivity(Intent(requireContext(),MylistMainActivity::class.java))
                }
                "ElbeDex+" -> {
                    startActivity(Intent(requireContext(),ElbedexMainActivity::class.java))
                }
                "น่าสนใจ" -> {
                    startActivity(Intent(requireContext(),InterestMainActivity::class.java))
                }
                else -> {
                    // Any label that no case matches shows the item's toString as a toast instead
                    // of navigating.
                    Utils().showToast(requireContext(),item.toString())
                }
            }
        }else{
            Utils().showToast(requireContext(),title.toString())
        }
    }
    override fun onResume() {
        if (i==1){
            mRowsAdapter.clear()
            loadData()
        }
        // The background is set before super.onResume, so every return to this page restores
        // bg_color.
        mBackgroundManager.setDrawable(resources.getDrawable(R.drawable.bg_color))
        super.onResume()
    }

}
