/*
 * Shows the detail screen for one title in a Leanback TV interface. The fragment reads a title id
 * from its arguments and asks an activity-scoped DetailViewModel to load it. Each DataDetail the
 * model publishes is turned into a new rows adapter: an overview row, then optional cast,
 * episode-group and related rows. Glide fetches the poster into the overview row and the backdrop
 * into the background controller. All action buttons and card clicks reach onItemClicked, which
 * starts another activity, moves the selected row, or toggles the favorite through
 * IsCallbackFavListener; movieDetail, personGroup and mRowsAdapter are written by the row builder
 * and read there.
 */
package com.elbedex.tv.leanback.ui.detail

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.app.DetailsSupportFragmentBackgroundController
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.card.CardListRow
import com.elbedex.tv.leanback.card.EpCardViewPresenter
import com.elbedex.tv.leanback.card.ImageCardViewPresenterRelated
import com.elbedex.tv.leanback.model.CardPersons
import com.elbedex.tv.leanback.model.ContentGroup
import com.elbedex.tv.leanback.model.ContentItem
import com.elbedex.tv.leanback.model.DataDetail
import com.elbedex.tv.leanback.model.Movie
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.person.PersonViewActivity
import com.elbedex.tv.leanback.ui.player.mxplayer.DialogSettingMxPlayer
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.elbedex.tv.leanback.ui.presenter.CharacterCardPresenter
import com.elbedex.tv.leanback.ui.presenter.CustomListRow

/**
 * Registers itself as the item-click listener, so one method handles the overview actions and the
 * cards of every row.
 */
class DetailViewFragment : DetailsSupportFragment(), OnItemViewClickedListener {

    private val TAG = "DetailsSupportFragment"
    /**
     * Bound to this fragment; its cover bitmap is set from thumb_title in initializeBackground and
     * cleared in onDestroy.
     */
    private val mDetailsBackground = DetailsSupportFragmentBackgroundController(this)
    private lateinit var mViewModel:DetailViewModel
    /**
     * Lazy because requireContext() needs an attached fragment; it is first touched in onCreate,
     * when its background is made transparent.
     */
    private val dorPresenter by lazy { FullWidthDetailsOverviewRowPresenter(
        DetailsDescriptionPresenter(requireContext())
    ) }
    private var mActionfavorit: Action? = null
    private var mActionPlay: Action? = null
    private var mActionSeason: Action? = null
    private var mActionRelated: Action? = null
    /**
     * Set to "series" when the detail has content groups and to "movie" otherwise; it is passed on
     * as the TYPE extra when a related card opens another detail screen.
     */
    private var contentType: String? = null
    private var mRowsAdapter: ArrayObjectAdapter? = null
    private var movieDetail: DataDetail? = null
    private var personGroup: List<CardPersons>? = null

    private val titleId by lazy { requireArguments().getString("TITLE_ID_KEY") }
    private val type by lazy { requireArguments().getString("TYPE") }

    companion object {
        /**
         * Only the title id goes into the bundle, so the TYPE argument read by type is absent for
         * instances made here.
         */
        fun newInstance(title_id:String):DetailViewFragment{
            return DetailViewFragment().apply {
                arguments = bundleOf("TITLE_ID_KEY" to (title_id))
            }
        }
    }

    /**
     * These ids are compared in onItemClicked.
     */
    private val ACTION_PLAY = 1
    private val ACTION_SEASON = 2
    private val ACTION_RELATED = 3
    private val ACTION_FAV = 4
    /**
     * Kept as a field so checkStatusFav can later find the favorite action in it and redraw it in
     * place.
     */
    private val actionAdapter = ArrayObjectAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dorPresenter.backgroundColor = resources.getColor(R.color.transparent,null)
        // Set before any rows exist, so clicks on the first adapter's rows already arrive at
        // onItemClicked.
        setupEventListeners()
        Log.d("titleId",titleId.toString())

        val factory = DetailViewModelFactory(MenuActivity.sessionId, titleId.toString())
        // Scoped to the hosting activity, so the view model and the data it holds live as long as
        // that activity rather than this fragment.
        mViewModel = ViewModelProvider(requireActivity(),factory).get(DetailViewModel::class.java)

        mViewModel.launchDataHomeLoad()
        // Each new DataDetail rebuilds the whole rows adapter and replaces it; an answer without
        // one (e.g. an expired session) leaves the rows as they are.
        mViewModel.detailLiveData.observe(requireActivity()) {
            it?.let { detailRowBuilder(it) }
        }
    }


    /**
     * Stores the detail for the click handler, starts the backdrop load, builds the rows, and then
     * turns on parallax scrolling for the background.
     */
    private fun detailRowBuilder(result: DataDetail) {
        movieDetail = result
        val detailsOverview = DetailsOverviewRow(result)
        initializeBackground(result)
        setUiRow(detailsOverview,result)

        mDetailsBackground.enableParallax()
    }

    private fun setUiRow(detailsOverview: DetailsOverviewRow, dataDetail: DataDetail) {

        // Decoded on every build, to be used as the poster when no loaded image is on the row yet.
        val defaultBitmap = BitmapFactory.decodeResource(
            requireContext().resources,
            R.drawable.poster
        )
        // Glide normally answers asynchronously, after the fallback check below has set the
        // default poster; the loaded bitmap then replaces it on the same row. If Glide answers
        // from its memory cache inside into(), the image is already set and the check below keeps
        // it.
        Glide.with(requireContext())
            .asBitmap()
            .load(dataDetail.poster)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    detailsOverview.setImageBitmap(context, resource)
                    Log.d("loadclear","set")
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    Log.d("loadclear","clear")
                }
            })
        if (detailsOverview.imageDrawable == null){
            detailsOverview.setImageBitmap(context,defaultBitmap)
        }
        val listRowPresenter = ListRowPresenter()
        listRowPresenter.shadowEnabled = false
        // Rows get presenters by class: the overview row, CardListRow rows, and plain ListRow rows
        // (cast and related) with small zoom and no focus dimming. ClassPresenterSelector walks up
        // a row's superclasses to find a registered class.
        val presenterSelector = ClassPresenterSelector()
        presenterSelector.addClassPresenter(DetailsOverviewRow::class.java, dorPresenter)
        presenterSelector.addClassPresenter(CardListRow::class.java, listRowPresenter)
        presenterSelector.addClassPresenter(ListRow::class.java, ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false))

        // A new adapter on each call; it becomes the fragment's adapter only at the end of this
        // method.
        mRowsAdapter = ArrayObjectAdapter(presenterSelector)

        mActionPlay = Action(ACTION_PLAY.toLong(), resources.getString(R.string.play))
        mActionSeason = Action(ACTION_SEASON.toLong(), resources.getString(R.string.seasons))
        mActionRelated = Action(ACTION_RELATED.toLong(), resources.getString(R.string.relate_button))
        // The "Add" label is overwritten below from is_favorite.
        mActionfavorit = Action(ACTION_FAV.toLong(),"Add")

        // The overview row is always row 0, and the row positions used by ACTION_SEASON and
        // ACTION_RELATED count from here.
        mRowsAdapter?.add(detailsOverview)

        mActionPlay!!.icon = resources.getDrawable(R.drawable.exo_controls_play, null)
        // Play is always the first action. Seasons and related are added only when their rows
        // exist, and favorite comes last.
        actionAdapter.add(mActionPlay)
        // Add person cards
        personGroup = dataDetail.persons
        // When present, the cast row sits at index 1, directly after the overview row.
        if (personGroup != null && personGroup!!.isNotEmpty()) {
            val personCardPresenter = CharacterCardPresenter(requireContext())
            val personCardRowadapter: ArrayObjectAdapter = ArrayObjectAdapter(personCardPresenter)
            for (personCards in personGroup!!) {
                personCardRowadapter.add(personCards)
            }
            val headerItem = HeaderItem(getString(R.string.actor))
            mRowsAdapter?.add(ListRow(headerItem, personCardRowadapter))
        }
        val contentGroups = dataDetail.content_groups
        if (contentGroups != null && contentGroups.isNotEmpty()) {
            // Example: with a cast and two content groups, the rows are overview 0, cast 1 and
            // groups 2 and 3, with related after them.
            contentType = "series"
            actionAdapter.add(mActionSeason)
            for (contentGroup in contentGroups) {
                mRowsAdapter?.add(createCardRow(contentGroup.group_title_en, contentGroup))
            }
        }else{
            contentType = "movie"
        }

        // Add Relate
        val relatedContent = dataDetail.related
        val headerItem = HeaderItem(1L,getString(R.string.relate))
        if (!relatedContent.isNullOrEmpty() ){
            actionAdapter.add(mActionRelated)
            val presenter = ImageCardViewPresenterRelated(requireContext())
            val listRelatedRowadapter = ArrayObjectAdapter(presenter)
            for (related in relatedContent) {
                // Related entries are mapped to Movie objects so their clicks land in the Movie
                // branch of onItemClicked; the age rating is carried in the studio field.
                val movie = Movie(
                    ).apply {
                        title_id = related.title_id
                        title = related.title_name_en
                        studio = related.age_rating
                        cardImageUri = related.poster
                    }
                listRelatedRowadapter.add(movie)
            }
            mRowsAdapter?.add(ListRow(headerItem, listRelatedRowadapter))
        }
        //set status
        if (dataDetail.is_favorite == 1){
            mActionfavorit!!.icon = resources.getDrawable(R.drawable.ic_baseline_star_24, null)
            mActionfavorit!!.label1 = "Remove"
        }else{
            mActionfavorit!!.icon = resources.getDrawable(R.drawable.ic_favorite_black_24dp, null)
            mActionfavorit!!.label1 = "Add"
        }
        // These views belong to the overview row, which is bound only after the adapter below is
        // set; until then (the first answer) they are not found and are skipped.
        requireView().findViewById<TextView?>(R.id.text_play)?.text = dataDetail.playcontent.play_title
        val percent = dataDetail.playcontent.last_percent
        // A percent of zero or less leaves the resume bar as the layout defines it.
        if (percent > 0){
            requireView().findViewById<ProgressBar?>(R.id.resume_progress)?.progress = percent
            beVisible(requireView().findViewById(R.id.resume_progress))
        }
        actionAdapter.add(mActionfavorit)

        Log.e(TAG, "dorPresenter: " + dorPresenter.initialState)
        // Actions are attached before the adapter is set, so the overview row binds with its
        // buttons already in place.
        detailsOverview.actionsAdapter = actionAdapter

        // Replaces the whole row set; selection and content from an earlier answer are rebuilt
        // from this adapter.
        adapter = mRowsAdapter
    }

    /**
     * Builds one episode row for a content group, with each ContentItem as a card; onItemClicked
     * sends a clicked item straight to the player using its content_hash.
     */
    private fun createCardRow(headTitle:String,contentGroup:ContentGroup): Row {
        val headerItem = HeaderItem(headTitle)
        val presenter = EpCardViewPresenter(requireContext())
        val listEpisodeRowadapter = ArrayObjectAdapter(presenter)
        val contentItems = contentGroup.content_items
        for (contentItem in contentItems) {
            listEpisodeRowadapter.add(contentItem)
        }
        return CustomListRow(headerItem, listEpisodeRowadapter)
    }

    private fun setupEventListeners() {
        onItemViewClickedListener = this
    }

    /**
     * The cover bitmap arrives asynchronously, and the load is started before the rows are built.
     */
    private fun initializeBackground(data: DataDetail) {
        Glide.with(requireContext())
            .asBitmap()
            .load(data.thumb_title)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    mDetailsBackground.coverBitmap = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
        // Without smooth scrolling, selects row 0 before setUiRow assigns the new adapter, so
        // focus returns to the overview row.
        setSelectedPosition(0, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // Drops the background's reference to the cover bitmap before the fragment is destroyed.
        mDetailsBackground.coverBitmap = null
        super.onDestroy()
    }

    /**
     * Action ids choose the play, seasons, related or favorite branch. Movie, CardPersons and
     * ContentItem cards each open their own activity.
     */
    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {

        if (item is Action){
            if (item.id == ACTION_PLAY.toLong()) {
                // The use_mx preference defaults to false, so the built-in PlayerActivity is used
                // unless it was turned on.
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
                if (movieDetail != null) {
                    if (sharedPref.getBoolean("use_mx",false)) {
                        val dialog =
                            DialogSettingMxPlayer.newInstance(movieDetail!!.playcontent.content_hash)
                        dialog.show(childFragmentManager, "dialog_mx")
                    }else {
                        // The player gets the title type, the "play" origin and the content hash
                        // of the main play content.
                        val intent = Intent(requireActivity().baseContext, PlayerActivity::class.java)
                        intent.putExtra("TITLE_TYPE_KEY", movieDetail!!.title_type)
                        intent.putExtra("CLICK_FROM", "play")
                        intent.putExtra("URI_LINK_KEY", movieDetail!!.playcontent.content_hash)
                        startActivity(intent)
                    }
                } else {
                    Utils().showToast(requireActivity(), "DataDetail Null!")
                }
            } else if (item.id == ACTION_SEASON.toLong()) {
                // The first episodes row follows the cast row when there is one
                if (personGroup == null || personGroup!!.isEmpty()){
                    // Without a cast row, the first episode row is at index 1; with a cast row it
                    // is at index 2.
                    setSelectedPosition(1)
                }else{
                    setSelectedPosition(2)
                }
            }else if (item.id == ACTION_RELATED.toLong()) {
                // The related row is the last row added
                setSelectedPosition(mRowsAdapter!!.size() - 1)
            }else if (item.id == ACTION_FAV.toLong()){
                // Uses the title id from the fragment arguments rather than from the loaded
                // detail.
                favorite(MenuActivity.sessionId, titleId)
            }

        }else if (item is Movie) {
            // Opens a new detail activity for the related title; contentType is this screen's
            // type, not that of the related title.
            val intent = Intent(requireContext(), DetailViewActivity::class.java)
            intent.putExtra("TITLE_ID_KEY", item.title_id)
            intent.putExtra("TYPE", contentType)
            startActivity(intent)
        }else if (item is CardPersons) {
            val intent = Intent(requireContext(), PersonViewActivity::class.java)
            intent.putExtra("TITLE_ID_KEY", item.person_id)
            intent.putExtra("TITLE_NAME", item.person_name_en)
            intent.putExtra("TITLE_THUMB", item.person_thumb)
            startActivity(intent)
        }else if (item is ContentItem) {
            val intent = Intent(requireContext(), PlayerActivity::class.java)
            // Episode cards exist only after a detail was built, so movieDetail is set whenever
            // this branch runs.
            intent.putExtra("TITLE_TYPE_KEY", movieDetail!!.title_type)
            intent.putExtra("CLICK_FROM", "Episodes")
            intent.putExtra("URI_LINK_KEY", item.content_hash)
            startActivity(intent)
        }

    }
    /**
     * Status "added" shows the filled star. Every other status, null included, is treated as
     * removed, and both cases show a toast.
     */
    private fun favorite(sessionId: String?, titleId: String?) {
        IsCallbackFavListener().isCallback(sessionId, titleId, object : IsCallbackFavListener.CallbackListener {
            override fun proceed(status: String?) {
                if (status == "added") {
                    checkStatusFav(1)
                    Utils().showToast(requireContext(), "Added to Favorites")
                } else {
                    checkStatusFav(0)
                    Utils().showToast(requireContext(), "Removed from Favorites")
                }
            }

            // On an error the favorite button keeps its current icon and label.
            override fun errors(message: String?) {
                Utils().showToast(requireContext(), "Error $message")
                Log.d("++ErrorConnectApi++", "Error $message")
            }
        })
    }

    /**
     * Changing the Action's fields alone does not redraw it. Replacing it at its own index makes
     * the adapter notify the row so the new icon and label show.
     */
    private fun checkStatusFav(status:Int){
        if (status == 1){
            mActionfavorit!!.icon = resources.getDrawable(R.drawable.ic_baseline_star_24, null)
            mActionfavorit!!.label1 = "Remove"
            actionAdapter.replace(actionAdapter.indexOf(mActionfavorit), mActionfavorit)
        }else{
            mActionfavorit!!.icon = resources.getDrawable(R.drawable.ic_favorite_black_24dp, null)
            mActionfavorit!!.label1 = "Add"
            actionAdapter.replace(actionAdapter.indexOf(mActionfavorit), mActionfavorit)
        }
    }



}
