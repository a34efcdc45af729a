/*
 * Shows one horizontally scrolling slider row of home items and opens the detail screen for a
 * clicked item. The rows adapter is attached in the initializer, so it exists before onCreate
 * fetches slider data with the constructor's session, which defaults to MenuActivity.sessionId
 * when the fragment is created. Each accepted reply adds one row of DataHome cards. A left press
 * on the first card opens the navigation menu through a callback the host must set first.
 */
package com.elbedex.tv.leanback.ui.slider

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Row

import com.elbedex.tv.leanback.adapter.slider.HomeSlider
import com.elbedex.tv.leanback.api.CheckVersion
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.ilnterface.NavigationlayoutCallback
import com.elbedex.tv.leanback.model.DataHome
import com.elbedex.tv.leanback.model.HomeType
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SliderFragment(var session : String = MenuActivity.sessionId) : RowsSupportFragment() {
    private var mcontext: Context?=null
     /**
      * Rows use medium zoom focus highlighting, and the adapter starts empty, growing only when
      * createRows gets an accepted reply.
      */
     private var mRowsAdapter = ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM,false))
    private lateinit var navigationMenuCallback: NavigationMenuCallback
    private lateinit var navigationLayoutCallback: NavigationlayoutCallback

    init {
        adapter = mRowsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears any padding on the root view so the slider row sits flush with its container.
        this.view?.setPadding(0, 0, 0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mcontext = requireContext()

        createRows(session)
        setListener()
    }

    private fun setListener() {
        onItemViewSelectedListener =
            OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
                val listRowAdapter = (row as CustomListRow).adapter
                // Position of the selected card in its row, captured at selection time; selecting
                // the third card gives 2, and only 0 lets the left key open the menu.
                var mIndex = (listRowAdapter as ArrayObjectAdapter).indexOf(item)
                if (itemViewHolder != null) {
                    // Each selection installs a fresh listener on that card's view, so the
                    // listener holds the index of the card it belongs to.
                    itemViewHolder.view?.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
                        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (mIndex == 0) {
                                // navigationMenuCallback is lateinit, so setNavigationMenuCallback
                                // must be called before this runs or Kotlin throws on access.
                                navigationMenuCallback.navMenuToggle(true)
                            }
                        }
                        // Returning false leaves the key event unconsumed, so normal focus
                        // movement still happens alongside the menu toggle.
                        false
                    })
                }
            }
        // Open the detail screen for the clicked slider item
        onItemViewClickedListener =
            OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
                if (item is DataHome) {
                    val slider_embed_title_id = item.slider_embed_title_id
                    val intent = Intent(context, DetailViewActivity::class.java)
                    val slider_cat_type = item.slider_cat_type
                    // These are the Intent keys for the intent extras
                    intent.putExtra("TITLE_ID_KEY", slider_embed_title_id)
                    intent.putExtra("TYPE", slider_cat_type)
                    println(slider_embed_title_id)
                    startActivityForResult(intent, 1)
                }
            }
    }
    private fun createRows(session: String) {

        CheckVersion.UserApiUtils.check_api.home_slider(session,"home")
            .enqueue(object : Callback<HomeType> {
                override fun onResponse(call: Call<HomeType>, response: Response<HomeType>) {

                    val status = response.body()?.status
                    // The status must equal "ok" exactly, with case-sensitive comparison.
                    if (response.isSuccessful && status.equals("ok", false)) {
                        val item = response.body()?.data
                        // Each successful call appends one row; a null data list still yields an
                        // empty row because createCardRow skips the loop.
                        mRowsAdapter.add(createCardRow(item))
                    } else {
                        // Failures are only logged, so the slider stays empty and the user sees no
                        // message.
                        Log.d(
                            "++ErrorStatus",
                            "$status Message :${response.errorBody()}"
                        )
                    }
                }

                override fun onFailure(call: Call<HomeType>, t: Throwable) {
                    Log.d("++Error++", "Error" + t.message)
                }
            })
    }
    private fun createCardRow(item: List<DataHome>?): Row {
        // mcontext is set in onCreate before createRows runs, so it is non-null by the time a
        // reply arrives.
        val v = HomeSlider(mcontext!!)
        val mAdapter = ArrayObjectAdapter(v)
        if (item != null) {
            for (data in item) {
                mAdapter.add(data)
            }
        }

        return CustomListRow(mAdapter)
    }

    fun setNavigationMenuCallback(navigationCallback: NavigationMenuCallback) {
        this.navigationMenuCallback = navigationCallback
    }
    fun setNavigationLayoutCallback(navigationCallback: NavigationlayoutCallback) {
        this.navigationLayoutCallback = navigationCallback
    }



}
