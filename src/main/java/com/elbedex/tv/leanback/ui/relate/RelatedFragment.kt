/*
 * Shows a six-column grid of title cards built from a JSON list passed in through the fragment
 * arguments. onCreate first stores the context in the shared mcontext, then reads the arguments
 * and session id and installs a CustomVerticalGridPresenter. After that it parses the JSON, drops
 * titles without a content hash and loads the rest into an ArrayObjectAdapter, which becomes the
 * grid's adapter. Clicking a Title opens DetailViewActivity with its id and type, and any other
 * item only shows a toast.
 */
package com.elbedex.tv.leanback.ui.relate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.card.ImageCardViewPresenterV2
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

class RelatedFragment : VerticalGridSupportFragment() {
    private var ZOOM_FACTOR = 0
    private val COLUMNS = 6

    private var cat_data: String? = null
    private var cat_name: String? = null
    private var cat_type: String? = null
    private var section_id: String? = null

    lateinit var mBackgroundManager: BackgroundManager

    private var mAdapter: ArrayObjectAdapter? = null

    private var sessionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before createRows, because createCardRow reads mcontext to build the card
        // presenter.
        mcontext = requireContext()

        val arguments = arguments
        if (arguments != null) {
            // The value under CatID_KEY is the JSON title list that newInstance stored, not an id.
            cat_data = arguments.getString(CatID_KEY)
            cat_name = arguments.getString(CatName_KEY)
        }


        val sharedPref =
            mcontext!!.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        sessionId = if (sharedPref != null) {
            sharedPref.getString(KEY_SESSIONID, null)
        } else {
            null
        }

        val gridPresenter = CustomVerticalGridPresenter(ZOOM_FACTOR, false)
        gridPresenter.setShadowEnabled(false)
        gridPresenter.setNumberOfColumns(COLUMNS)

        // The presenter is installed before createRows assigns the adapter.
        setGridPresenter(gridPresenter)

        // This throws if the fragment was built without newInstance arguments, since cat_data
        // would then be null.
        createRows(cat_data!!)
        setupEventListeners()
    }

    private fun setupEventListeners() {
        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            if (item is Title) {
                val intent = Intent(
                    activity!!.baseContext,
                    DetailViewActivity::class.java
                )
                intent.putExtra("TITLE_ID_KEY", item.title_id)
                intent.putExtra("TYPE", item.title_type)
                startActivity(intent)
            } else {
                Utils().showToast(requireContext(), item.toString())
            }
        }
    }

    private fun createRows(cat_data: String) {
        val gson = Gson()
        // The TypeToken keeps the generic List<Title> type, so Gson builds Title objects instead
        // of untyped maps.
        val listType = object : TypeToken<List<Title?>?>() {}.type
        var mList: List<Title>? = gson.fromJson(cat_data, listType)

        // Keep only titles that have a content hash
        if (mList != null) {
            // For example, three titles whose hashes are "a1", null and empty leave a single card.
            mList = mList.filter { n -> !n.content_hash.isNullOrEmpty() }
        }

        createCardRow(mList)
    }

    private fun createCardRow(filterItem: List<Title>?): Row {
        val headerItem = HeaderItem(cat_type)
        val cardPresenter: Presenter = ImageCardViewPresenterV2(mcontext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        // A null list, such as one parsed from the JSON literal null, makes the !! throw.
        for (item in filterItem!!) {
            mAdapter!!.add(item)
        }
        adapter = mAdapter

        return CustomListRow(mAdapter!!)
    }

    override fun onDestroy() {
        if (mAdapter != null) {
            mAdapter!!.remove(true)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {

        private const val CatID_KEY = "CAT_ID"
        private const val CatName_KEY = "CAT_NAME"
        private const val CatType_KEY = "CAT_TYPE"
        private const val SECTIONID_KEY = "section_id"

        /**
         * The JSON list and name go into the arguments bundle, so they survive fragment
         * recreation.
         */
        fun newInstance(cat_data: String, cat_name: String): RelatedFragment {
            val fragment = RelatedFragment()
            val args =
                Bundle()
            args.putString(CatID_KEY, cat_data)
            args.putString(CatName_KEY, cat_name)
            fragment.arguments = args
            return fragment
        }
    }
}
