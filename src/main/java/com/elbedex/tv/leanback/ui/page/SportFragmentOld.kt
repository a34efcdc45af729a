/*
 * Fetches sport highlight channels for the session and shows them as one row of cards over a
 * football background. onCreate stores the context, rereads the session id from MenuActivity and
 * starts the asynchronous request, then installs the listeners. When the response has status "ok",
 * the callback adds a CustomListRow if there is data, or sets a no-match image as the background
 * if the list is empty. Selecting a card arms a key listener that opens the navigation menu when
 * the user presses left on the first card. That listener needs setNavigationMenuCallback to have
 * been called. Clicking a card starts the player with that card's channel code.
 */
package com.elbedex.tv.leanback.ui.page

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.card.ImageCardViewSportPresenter
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.model.DataLiveTv
import com.elbedex.tv.leanback.model.LiveTvType
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.tv.PlayerTVTest
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private var mcontext: Context? = null

/**
 * The session default is taken when the fragment is constructed, but onCreate overwrites it with
 * the current MenuActivity.sessionId.
 */
class SportFragmentOld(
    var session: String = MenuActivity.sessionId,
    var mBackgroundManager: BackgroundManager? = null
) : RowsSupportFragment() {
    /**
     * Reading this before setNavigationMenuCallback has run throws
     * UninitializedPropertyAccessException. That happens on the first left press at position 0.
     */
    private lateinit var navigationMenuCallback: NavigationMenuCallback
    private var sharedPreferences: SharedPreferences? = null
    private var mRowsAdapter: ArrayObjectAdapter = ArrayObjectAdapter(ListRowPresenter())
    init {
        adapter = mRowsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds 50 px of padding on the left and top only.
        this.view?.setPadding(50,50,0,0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be set before createRows, because the response callback and createCardRow both
        // use mcontext with !!.
        mcontext = requireContext()
        session = MenuActivity.sessionId
        createRows(session)
        sharedPreferences = mcontext?.getSharedPreferences("USER_DATA",Context.MODE_PRIVATE)
        setupEventListeners()
    }

    private fun setupEventListeners() {
        onItemViewSelectedListener = OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
            val list = row as CustomListRow
            // indexOf returns -1 when the item is missing, so only the card actually at index 0
            // matches the left-press check.
            val currentPosition:Int = (list.adapter as ArrayObjectAdapter).indexOf(item)
            // Pressing left on the first card opens the navigation menu
            itemViewHolder?.view?.setOnKeyListener { view, keyCode, keyEvent ->
                        if(keyEvent.action == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && currentPosition==0){
                                navigationMenuCallback.navMenuToggle(true)
                            }
                        }
                false
            }
            // Live TV cards get the football image as the background. Any other selection clears
            // the background.
            if (item is DataLiveTv){
                Glide.with(mcontext!!)
                    .asBitmap()
                    .load(R.drawable.football)
                    .into(object : CustomTarget<Bitmap>(){
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            mBackgroundManager?.setBitmap(resource)
                        }
                    })
            }else {
                mBackgroundManager?.setDrawable(null)
            }
        }
        // The cast requires the clicked item to be a DataLiveTv; createCardRow only adds items of
        // that type.
        onItemViewClickedListener = OnItemViewClickedListener { _,item,_,_->
            item as DataLiveTv
            // The channel code and the fixed category "livetv_sport" are passed to the player as
            // extras.
            val playTvIntent = Intent(requireActivity().baseContext,PlayerTVTest::class.java)
            playTvIntent.putExtra("channel_id", item.match_main_channel_code)
            playTvIntent.putExtra("cat_id", "livetv_sport")
            startActivity(playTvIntent)
        }

    }

    private fun createRows(session: String) {
        PlayerApi.PlayerCallApi.player_api.tv_highlightsport(session)
            .enqueue(object : Callback<LiveTvType> {
                override fun onResponse(call: Call<LiveTvType>, response: Response<LiveTvType>) {
                    // The response can arrive after the fragment is detached. Returning early
                    // avoids using mcontext and the adapter on a fragment that is no longer shown.
                    if (!isAdded) return
                    val status = response.body()?.status
                    val data: List<DataLiveTv>? = response.body()?.data
                    // An unsuccessful response, or any status other than "ok", leaves the screen
                    // unchanged and shows no message.
                    if (response.isSuccessful) {
                        when(status){
                            "ok"->{
                                // A null or empty list adds no row and shows the no-match image as
                                // the background instead.
                                if (data.isNullOrEmpty()){
                                    Glide.with(mcontext!!)
                                    .asBitmap()
                                    .load(R.drawable.nomatch)
                                    .into(object : CustomTarget<Bitmap>(){
                                        override fun onLoadCleared(placeholder: Drawable?) {

                                        }

                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?,
                                        ) {
                                            mBackgroundManager?.setBitmap(resource)
                                        }

                                    })
                                }else{
                                    mRowsAdapter.add(createCardRow(data))
                                }

                            }
                        }
                    }

                }

                override fun onFailure(call: Call<LiveTvType>, t: Throwable) {
                    // Shows the throwable's message as a toast. The context passed here is null if
                    // the fragment has been detached.
                    Utils().showToast(context, t.message)
                }

            })
    }


    private fun createCardRow(item: List<DataLiveTv>?): Row {
        val presenter = ImageCardViewSportPresenter(mcontext!!)
        val adapter = ArrayObjectAdapter(presenter)
        // A null or empty list gives a row with an empty adapter.
        if (!item.isNullOrEmpty()){
            item.forEach {
                adapter.add(it)
            }
        }
        return CustomListRow(adapter)
    }

    override fun onResume() {
        // Each resume loads the football image. If an empty response arrives later, its no-match
        // image replaces this background.
        Glide.with(mcontext!!)
            .asBitmap()
            .load(R.drawable.football)
            .into(object : CustomTarget<Bitmap>(){
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    mBackgroundManager?.setBitmap(resource)
                }

            })
        super.onResume()
    }

    override fun onDestroy() {
        mRowsAdapter.remove(true)
        super.onDestroy()
    }
    fun selectFirstItem(){
        // Selects row 0 with smooth scrolling, then item 0 in that row. Focus is requested in a
        // post 10 ms later instead of at once.
        setSelectedPosition(0,true,object : ListRowPresenter.SelectItemViewHolderTask(0){
            override fun run(holder: Presenter.ViewHolder?) {
                super.run(holder)
                holder?.view?.postDelayed(
                    { holder.view.requestFocus() },10
                )
            }
        })
    }
    fun setNavigationMenuCallback(callback: NavigationMenuCallback){
        this.navigationMenuCallback=callback
    }

}
