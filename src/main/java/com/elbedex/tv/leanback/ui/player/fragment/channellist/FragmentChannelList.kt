/*
 * Shows live-TV categories as Leanback rows, one row per category that has channels, each filled
 * with channel cards. onCreate sends the "livetv" category request, and Retrofit delivers the
 * result asynchronously to onResponse, which appends the rows. onViewCreated resolves the click
 * host and stores the context that createCardRow needs. A click on a ChannelTv card goes to the
 * host through OnClickTvListener.
 */
package com.elbedex.tv.leanback.ui.player.fragment.channellist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Row
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.card.ImageCardViewChList
import com.elbedex.tv.leanback.ilnterface.OnClickTvListener
import com.elbedex.tv.leanback.model.ChannelTv
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.presenter.CustomListRow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * These file-level variables are shared by every FragmentChannelList instance. onViewCreated
 * assigns both of them.
 */
private var itemClickTv: OnClickTvListener? = null
private var mcontext: Context? = null

class FragmentChannelList : RowsSupportFragment() {
    private val mRowsAdapter: ArrayObjectAdapter by lazy {
        ArrayObjectAdapter(ListRowPresenter())
    }

    init {
        adapter = mRowsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mcontext = requireContext()
        // The parent fragment is used if present, otherwise the activity. The cast throws if that
        // host does not implement OnClickTvListener.
        itemClickTv = if (parentFragment != null) parentFragment as OnClickTvListener else activity as OnClickTvListener

        view?.setBackgroundResource(R.color.colorBlack)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request is sent before any view exists, but createCardRow reads mcontext with !!.
        // That works only if onViewCreated has run before the response arrives.
        createRows("livetv")
        setupEventListeners()
    }

    private fun setupEventListeners() {
        // ตั้งค่าการคลิกที่ item แถว (Row) เพื่อเล่น Channel
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            if (item is ChannelTv) {
                // The fixed "1" and "0" are passed along with the channel id and English name.
                itemClickTv?.onItemClickListener(item.channel_id, item.channel_name_en,"1","0")
            }

        }
    }


    private fun createRows(category : String) {
        // Sends MenuActivity's session id, the given category and the number 20. Rows are appended
        // in the order the categories arrive.
        return MovieCategoryApi.MovieCategory.movieType_api
            .movieCategory(MenuActivity.sessionId, category,20)
            .enqueue(object : Callback<MovieType> {
                override fun onResponse(call: Call<MovieType>, response: Response<MovieType>) {
                    val mTypeItem = response.body()
                    val status: String? = mTypeItem?.status
                    val items = response.body()?.data?.result_cats
                    // Rows are added only if HTTP succeeded and the body status is "ok".
                    // Otherwise nothing happens and no message is shown.
                    if (response.isSuccessful && status == "ok") {
                        // Categories with null or empty channel lists are dropped. For example, a
                        // response with three categories, one of them empty, adds two rows.
                        items?.filter { !it.channels.isNullOrEmpty() }!!
                            .forEach { mRowsAdapter.add(createCardRow(it.cat_name_en, it)) }
                    }
                }

                override fun onFailure(call: Call<MovieType>, t: Throwable) {
                    // On a network or parsing failure the Throwable's message is shown as a toast,
                    // and no rows are added.
                    Utils().showToast(context, t.message)
                }
            })
    }


    /**
     * The category name becomes the row header. Each channel becomes one card, kept in the order
     * given by the response.
     */
    private fun createCardRow(headTitle : String, filterItem: ResultCat): Row {
        val header = HeaderItem(headTitle)
        val cardPresenter = ImageCardViewChList(mcontext!!)
        val rowAdapter = ArrayObjectAdapter(cardPresenter).apply {
            filterItem.channels.forEach { add(it) }
        }
        return CustomListRow(header,rowAdapter)
    }



}
