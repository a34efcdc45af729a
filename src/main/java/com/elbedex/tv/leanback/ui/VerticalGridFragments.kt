/*
 * Shows twelve placeholder Movie cards in a four-column Leanback grid, and clicking one opens
 * DetailViewActivity with that movie's title_id. onCreate sets the title, then setUpFragment
 * installs the grid presenter and fills an ArrayObjectAdapter backed by CardPresenter. Only after
 * that is the click listener registered.
 */
package com.elbedex.tv.leanback.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter

import com.elbedex.tv.leanback.model.Movie
import com.elbedex.tv.leanback.ui.detail.DetailViewActivity
import com.elbedex.tv.leanback.ui.presenter.CardPresenter

class VerticalGridFragments : VerticalGridSupportFragment() {

    companion object {
        private val TAG = VerticalGridFragments::class.java.simpleName
    }

    private var mAdapter: ArrayObjectAdapter? = null
    /**
     * This value goes to VerticalGridPresenter, so the 12 sample items form three rows of four.
     */
    private val NUM_COLUMNS = 4 // カラム数

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        title = "VerticalGridFragment"
        // setUpFragment calls requireContext(), which succeeds here because a fragment's onCreate
        // runs after it is attached.
        setUpFragment()

        val listener = OnItemViewClickedListener { _: Presenter.ViewHolder?, o: Any?, _: RowPresenter.ViewHolder?, _: Row? ->
            val intent = Intent(activity?.baseContext, DetailViewActivity::class.java)
            // The cast holds because setUpFragment fills the adapter only with Movie objects. Only
            // the title's id is passed on, under the key DetailViewActivity reads.
            intent.putExtra("TITLE_ID_KEY", (o as Movie).title_id)
            startActivity(intent)
        }
        onItemViewClickedListener = listener
    }

    private fun setUpFragment() {
        val gridPresenter = VerticalGridPresenter()
        gridPresenter.numberOfColumns = NUM_COLUMNS
        setGridPresenter(gridPresenter)

        // The adapter hands every item it holds to this presenter to build its card.
        val cardPresenter = CardPresenter(requireContext()) //カスタムCardPresenter
        mAdapter = ArrayObjectAdapter(cardPresenter)

        //データを登録
        for (i in 1..12) {
            // Each pass creates a new Movie numbered 1 to 12 in its title and studio, and all of
            // them share one card image URL.
            val movie = Movie()
            movie.title = "title $i"
            movie.studio = "studio $i"
            movie.cardImageUri = "http://images.example/uploads/sample-card.jpg"
            mAdapter?.add(movie)
        }
        setAdapter(mAdapter)
    }
}
