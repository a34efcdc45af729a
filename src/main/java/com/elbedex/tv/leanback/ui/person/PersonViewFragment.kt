/*
 * Shows a person's titles as a six-column grid of image cards and opens the detail screen for a
 * clicked title. The titles arrive as a JSON string in the fragment arguments under TITLE_LIST,
 * set by newInstance. onCreate reads that string, installs the grid presenter and the click
 * listener, then parses the JSON and fills the adapter.
 */
package com.elbedex.tv.leanback.ui.person

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elbedex.tv.leanback.card.ImageCardViewPresenterV2
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

/**
 * File-level, so every instance shares it and each onCreate overwrites it; createRow needs it to
 * be set first.
 */
private var mcontext: Context? = null

class PersonViewFragment : VerticalGridSupportFragment(), OnItemViewClickedListener {
    private var mAdapter: ArrayObjectAdapter? = null
    private val ZOOM_FACTOR = 1
    private val COLUMNS = 6
    private var list_data: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        if (bundle != null) {
            list_data = bundle.getString(TITLE_LIST)
        }
        mcontext = requireContext()
        // The presenter is installed before any adapter is assigned, and both happen inside
        // onCreate.
        val gridPresenter: VerticalGridPresenter = CustomVerticalGridPresenter(ZOOM_FACTOR, false)
        gridPresenter.setShadowEnabled(false)
        gridPresenter.numberOfColumns = COLUMNS
        this.gridPresenter = gridPresenter
        setupEventListeners()
        detailRowBuilder(list_data)

    }


    private fun detailRowBuilder(detail: String?) {
        val gson = Gson()
        val type = object : TypeToken<List<Title?>?>() {}.type
        // A null string or the JSON text "null" both give null here, and createRow then builds an
        // empty grid.
        val detailData = gson.fromJson<List<Title>>(detail, type)
        // Titles with a null or empty title_id are dropped; for example, three titles where one
        // has title_id "" give two cards.
        val personTitle = detailData?.filter { !it.title_id.isNullOrEmpty() }
        createRow(personTitle)
    }


    /**
     * Each remaining Title becomes one card in a new adapter, which replaces the fragment's
     * adapter.
     */
    private fun createRow(personTitle: List<Title>?): Row {

        val cardPresenter = ImageCardViewPresenterV2(mcontext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        for (title in personTitle.orEmpty()) {
            mAdapter!!.add(title)
        }
        adapter = mAdapter
        return CustomListRow(mAdapter!!)
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun setupEventListeners() {
        this.onItemViewClickedListener = this
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // Clicks on anything other than a Title are ignored.
        if (item is Title) {
            val intent = Intent(requireContext(), DetailViewActivity::class.java).apply {
                putExtra("TITLE_ID_KEY", item.title_id)
                // The detail screen receives the title id under TITLE_ID_KEY and the thumb_title
                // value under TYPE.
                putExtra("TYPE", item.thumb_title)
            }
            startActivity(intent)
        }
    }

    companion object {
        /**
         * newInstance and onCreate both read this key, so the two always use the same key.
         */
        var TITLE_LIST = "TITLE"
        /**
         * titlesJson is the JSON array of the person's titles.
         */
        fun newInstance(titlesJson: String): PersonViewFragment {
            // The JSON lives in the arguments Bundle, so it is still there when the system
            // recreates the fragment.
            val myFragment = PersonViewFragment()
            val args = Bundle()
            args.putString(TITLE_LIST, titlesJson)
            myFragment.arguments = args
            return myFragment
        }
    }
}
