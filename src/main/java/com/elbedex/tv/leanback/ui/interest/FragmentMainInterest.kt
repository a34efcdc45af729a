/*
 * Fills a two-column card grid with recommended titles fetched from the movie category API.
 * onCreate reads the stored session id, installs the grid presenter, then starts the asynchronous
 * request and attaches the click listener. The grid stays empty until the response callback builds
 * an adapter from the titles that carry a content hash. Clicking a title opens its detail screen,
 * and the fetch runs once each time the fragment is created.
 */
package com.elbedex.tv.leanback.ui.interest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Row
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.CardPresenterInterest
import com.elbedex.tv.leanback.model.SubCatType
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentMainInterest : VerticalGridSupportFragment() {
    /*
    * Grid of recommended titles*/

    private var mAdapter: ArrayObjectAdapter? = null
    private var mcontext: Context? = null
    lateinit var mBackgroundManager: BackgroundManager

    private val CatID_KEY = "CAT_ID"
    private val CatName_KEY = "CAT_NAME"
    private val CatType_KEY = "CAT_TYPE"
    private val SECTIONID_KEY = "section_id"

    private var cat_id: String? = null
    private var cat_name: String? = null
    private var cat_type: String? = null
    private var section_id: String? = null
    private var sessionId: String? = null

    private val ZOOM_FACTOR = 1
    private val COLUMNS = 2

    /*
    *  Create an instance of this class
    * */
    companion object {
        fun newInstance() = FragmentMainInterest().apply {
            arguments = Bundle()
        }
    }

    /*
    * oncreate method
    * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept in this fragment's field, because the network callbacks and the card presenter read
        // it after this method returns.
        mcontext = context
        // The fragment is attached by the time onCreate runs, so the context is available for the
        // !! here.
        val sharedPref = mcontext!!.getSharedPreferences(
                KEY_FILESHARE, Context.MODE_PRIVATE)
        // Stays null when no session id was stored, and is then sent to the API as null.
        sessionId = sharedPref?.getString(KEY_SESSIONID, null)

        val presenter = CustomVerticalGridPresenter(ZOOM_FACTOR, false)
        presenter.shadowEnabled = false
        presenter.numberOfColumns = COLUMNS
        // The presenter is set before any adapter exists, because the adapter only arrives from
        // the network callback.
        gridPresenter = presenter

        createRows()
        setupEventListeners()

    }

    private fun setupEventListeners() {
        // Items other than Title only raise a toast showing their text form.
        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            when (item) {
                is Title -> {
                    val intent = Intent(activity!!.baseContext, DetailViewActivity::class.java)
                    // The detail activity has to read these same extra keys.
                    intent.putExtra("TITLE_ID_KEY", item.title_id)
                    intent.putExtra("TYPE", item.title_type)
                    startActivity(intent)
                }
                else -> {
                    Utils().showToast(mcontext, item.toString())
                }
            }
        }

  }

    /*
    * load recommended titles and show them in the grid
    * */
    private fun createRows() {
        MovieCategoryApi.MovieCategory.movieType_api.movieSubcategory(sessionId, "vod",
                "recommended", "a2z", "all", 1)
                .enqueue(object :
                Callback<SubCatType> {
            override fun onResponse(call: Call<SubCatType>, response: Response<SubCatType>) {
                // A null body makes both values null, so the status check below fails.
                val status = response.body()?.status
                val titles = response.body()?.data?.category?.titles
                // Both an HTTP success and status "ok" are needed. For example, a 200 reply with
                // any other status leaves the grid empty and shows no message.
                if (response.isSuccessful && status == "ok") {
                    // keep only titles that have a content hash
                    createCardRow(titles?.filter { it.content_hash.isNullOrEmpty() == false })
                }
            }

            // Runs only for transport errors. Non-2xx replies go to onResponse and end in its
            // silent branch.
            override fun onFailure(call: Call<SubCatType>, t: Throwable) {
                Utils().showToast(mcontext, t.message)
            }

        }
        )
    }

    /*
    * create card row display video thumbnail
    * */
    private fun createCardRow(filterItem: List<Title>?): Row {

        // Each call makes a new presenter and adapter, replacing any earlier grid contents. A null
        // list yields an empty grid.
        val cardPresenter = CardPresenterInterest(mcontext!!)
        mAdapter = ArrayObjectAdapter(cardPresenter)
        for (i in filterItem.orEmpty()) {
            mAdapter!!.add(i)
        }
        // Assigning the fragment's adapter is what puts the cards on screen.
        adapter = mAdapter

        return CustomListRow(mAdapter!!)
    }

    override fun onDestroy() {
        mAdapter?.remove(true)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }
}
