/*
 * Shows the account as a single Leanback details row. onCreate gets an activity-scoped
 * AccountViewModel built for MenuActivity's session id, starts its load and observes
 * accountLiveData. Each non-null DataSum becomes a DetailsOverviewRow drawn by
 * AccountDescriptionPresenter inside a full-width overview presenter, and null emissions are
 * ignored. A fixed drawable is loaded through Glide and set as the row image once it is ready.
 */
package com.elbedex.tv.leanback.ui.account

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.DataSum
import com.elbedex.tv.leanback.ui.menu.MenuActivity

class AccountViewFragment : DetailsSupportFragment(), OnItemViewClickedListener {
    private lateinit var mViewModel: AccountViewModel
    private var accountDetail: DataSum? = null
    private var aRowsAdapter: ArrayObjectAdapter? = null

    /**
     * Created lazily because requireContext only works once the fragment is attached. Its first
     * use is in onCreate, which runs after attachment.
     */
    private val dorPresenter: FullWidthDetailsOverviewRowPresenter by lazy {
        val detailsPresenter = AccountDescriptionPresenter(requireContext())
        FullWidthDetailsOverviewRowPresenter(detailsPresenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The colour is set on the single presenter before any row exists, so every adapter built
        // later draws rows with it.
        dorPresenter.setBackgroundColor(resources.getColor(R.color.alpha_80background, null))
        val dataSource = AccountViewModelFactory(MenuActivity.sessionId)
        // Scoped to the activity, so the ViewModel and its data are shared with other fragments of
        // that activity and survive this fragment being recreated. launchDataHomeLoad still runs
        // on every onCreate.
        mViewModel = ViewModelProvider(requireActivity(), dataSource).get(AccountViewModel::class.java)
        mViewModel.launchDataHomeLoad()
        // Every emission builds a new adapter holding one row, which replaces whatever was shown
        // before. The observer lives as long as this fragment, not the activity, so a removed
        // fragment gets no more rows.
        mViewModel.accountLiveData.observe(this, Observer {
            detailRowBuilder(it ?: return@Observer)
        })
    }

    private fun detailRowBuilder(detail: DataSum) {
        accountDetail = detail
        val row = DetailsOverviewRow(detail)
        setUiRow(row, detail)
    }

    private fun setUiRow(row: DetailsOverviewRow, data: DataSum) {
        // The image arrives asynchronously and is set on the row after it may already be
        // displayed. The load belongs to this fragment, so it is dropped if the fragment goes.
        Glide.with(this).asBitmap().load(R.drawable.account_detail).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                row.setImageBitmap(context, resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
        // A new selector and ArrayObjectAdapter are made on every call and set as the fragment's
        // adapter, so aRowsAdapter always points at the adapter currently shown.
        adapter = ClassPresenterSelector().let {
            it.addClassPresenter(DetailsOverviewRow::class.java, dorPresenter)
            ArrayObjectAdapter(it).also {
                this.aRowsAdapter = it
            }
        }
        this@AccountViewFragment.aRowsAdapter!!.add(row)
    }

    private fun setupEventListeners() {
        onItemViewClickedListener = this
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {

    }


    companion object {
        @JvmStatic
        fun newInstance(data: String) =
            AccountViewFragment().apply {
                arguments = bundleOf()
            }
    }
}
