/*
 * Shows a favourites screen with three selectable rows (movie, series, tv) and fills a container
 * below them with the list fetched for the chosen row. onViewCreated sets up every row: a focus
 * highlight, a Left-key hook that asks the host's navigation callback to open the menu, and a
 * click handler that moves the check mark and starts a fetch. The movie list is requested at once.
 * Movie and series send the same "mylist" request and differ only in the type passed on, while tv
 * fetches favourite channels. Each accepted reply goes through fragmentReplacer, which swaps a new
 * FavoritFragment into the fragment_my_list container.
 */
package com.elbedex.tv.leanback.ui.mylist

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.TvChannel
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.PageFragmentAdapterImpl2

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing MainFragmentAdapterProvider lets a BrowseSupportFragment host this screen as one of
 * its pages.
 */
class Mylist_Fragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {
    /**
     * Null until onViewCreated runs. Its id is the target container for every list swap, so
     * replies are expected only after the view exists.
     */
    private var fragment_my_list: FrameLayout? = null
    /**
     * Holds the titles picked from the latest accepted "mylist" reply. It may be null when no
     * category had titles, and it is passed straight to FavoritFragment.
     */
    private var title: List<Title>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragment_my_list = view.findViewById(R.id.fragment_my_list)
        // The focus listeners of all three rows follow one rule: the focused row gets color_focus
        // and a row losing focus goes back to colorWhite. This keeps at most one row highlighted
        // at a time.
        requireView().findViewById<LinearLayout>(R.id.movie).setOnFocusChangeListener { v, hasFocus ->

            if (hasFocus) {
                requireView().findViewById<LinearLayout>(R.id.movie)
                    .setBackgroundColor(resources.getColor(R.color.color_focus))
            } else {
                requireView().findViewById<LinearLayout>(R.id.movie)
                    .setBackgroundColor(resources.getColor(R.color.colorWhite))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.series)
            .setOnFocusChangeListener { v, hasFocus ->

                if (hasFocus) {
                    requireView().findViewById<LinearLayout>(R.id.series)
                        .setBackgroundColor(resources.getColor(R.color.color_focus))
                } else {
                    requireView().findViewById<LinearLayout>(R.id.series)
                        .setBackgroundColor(resources.getColor(R.color.colorWhite))
                }
            }

        requireView().findViewById<LinearLayout>(R.id.tv).setOnFocusChangeListener { v, hasFocus ->

            if (hasFocus) {
                requireView().findViewById<LinearLayout>(R.id.tv)
                    .setBackgroundColor(resources.getColor(R.color.color_focus))
            } else {
                requireView().findViewById<LinearLayout>(R.id.tv)
                    .setBackgroundColor(resources.getColor(R.color.colorWhite))
            }
        }

        //first time open fragment
        requireView().findViewById<LinearLayout>(R.id.movie).requestFocus()

        // On key-down only, Left asks the host to open the menu (navMenuToggle(true)). Key-up and
        // every other key do nothing here. The listener always returns false, so the event still
        // reaches default handling and focus can still move.
        requireView().findViewById<LinearLayout>(R.id.movie)
            .setOnKeyListener(View.OnKeyListener setOnKeyListener@{ view1, keyCode, event ->
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT ->
                                navigationMenuCallback?.navMenuToggle(true)
                        }
                    }
                }
                return@setOnKeyListener false
            })

        requireView().findViewById<LinearLayout>(R.id.series)
            .setOnKeyListener(View.OnKeyListener setOnKeyListener@{ view1, keyCode, event ->
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT ->
                                navigationMenuCallback?.navMenuToggle(true)
                        }
                    }
                }
                return@setOnKeyListener false
            })
        requireView().findViewById<LinearLayout>(R.id.tv)
            .setOnKeyListener(View.OnKeyListener setOnKeyListener@{ view1, keyCode, event ->
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT ->
                                navigationMenuCallback?.navMenuToggle(true)
                        }
                    }
                }
                return@setOnKeyListener false
            })

        // The first load matches the movie row that was just focused. The check marks are not
        // touched here, so they keep whatever the layout declares.
        callfavorite(MenuActivity.sessionId, "movie")

        // Each row's click shows only its own mark (check1 for movie, check2 for series, check3
        // for tv) and hides the other two before fetching.
        requireView().findViewById<LinearLayout>(R.id.movie).setOnClickListener {
            val check1 = requireView().findViewById<ImageView>(R.id.check1)
            check1.beVisible()
            val check2 = requireView().findViewById<ImageView>(R.id.check2)
            check2.beInvisible()
            val check3 = requireView().findViewById<ImageView>(R.id.check3)
            check3.beInvisible()
            callfavorite(MenuActivity.sessionId, "movie")
        }
        requireView().findViewById<LinearLayout>(R.id.series).setOnClickListener {
            val check1 = requireView().findViewById<ImageView>(R.id.check1)
            check1.beInvisible()
            val check2 = requireView().findViewById<ImageView>(R.id.check2)
            check2.beVisible()
            val check3 = requireView().findViewById<ImageView>(R.id.check3)
            check3.beInvisible()
            // This is the same request as for movie. The "series" type string is only handed to
            // FavoritFragment.
            callfavorite(MenuActivity.sessionId, "series")
        }
        requireView().findViewById<LinearLayout>(R.id.tv).setOnClickListener {
            val check1 = requireView().findViewById<ImageView>(R.id.check1)
            check1.beInvisible()
            val check2 = requireView().findViewById<ImageView>(R.id.check2)
            check2.beInvisible()
            val check3 = requireView().findViewById<ImageView>(R.id.check3)
            check3.beVisible()

            // Channels use a different endpoint and reply type, so they take their own method
            // instead of callfavorite.
            callfavoriteChannel(MenuActivity.sessionId)
        }


    }

    /**
     * Replace drops whatever fragment the container held, so each load swaps the whole list.
     * Commit runs later on the main thread, not at once. The container lies in this fragment's
     * view, so the child fragment manager holds the list; a reply that lands after this fragment
     * is gone is dropped, and one that lands after the state was saved still swaps the list.
     */
    private fun fragmentReplacer(containerId: Int, fragment: Fragment) {
        if (!isAdded) return
        childFragmentManager
            .beginTransaction()
            .replace(containerId, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Asks for the "livetv-favorites" subcategory with sort_desc false. A reply is accepted only
     * if it is an HTTP success and the body status is "success". Otherwise the shown list stays as
     * it was.
     */
    private fun callfavoriteChannel(sessionId: String) {
        PlayerApi.PlayerCallApi.player_api.tv_chanlist(
            session = sessionId,
            sub_cat = "livetv-favorites",
            sort_desc = false
        ).enqueue(object : Callback<TvChannel> {
            override fun onResponse(
                call: Call<TvChannel>,
                response: Response<TvChannel>
            ) {

                // The nullable equals is false when the body or status is null. For example, a 200
                // reply with an empty body has status null, so the test fails and nothing is
                // swapped.
                if (response.body()?.status.equals("success") && response.isSuccessful) {
                    fragmentReplacer(
                        fragment_my_list?.id!!,
                        FavoritFragment(
                            titles = null,
                            type = "tv",
                            itemData = response.body()?.data?.channels
                        )
                    )
                }

            }

            override fun onFailure(call: Call<TvChannel>, t: Throwable) {
                // Network or conversion failures only show the throwable's message as a toast, and
                // the current list is left in place.
                Utils().showToast(context, t.message)
            }
        })
    }

    private fun callfavorite(sessionId: String, type: String) {
        // Uses the session id and MenuActivity.showTitles. The type argument never reaches the
        // request. This endpoint signals success with status "ok", unlike the channel call.
        MovieCategoryApi.MovieCategory.movieType_api.movieCategory(sessionId, "mylist", MenuActivity.showTitles)
            .enqueue(object : Callback<MovieType> {
                override fun onResponse(
                    call: Call<MovieType>,
                    response: Response<MovieType>
                ) {
                    if (response.isSuccessful && response.body()?.status.equals("ok")) {

                        // titles of the first category that has any
                        title = response.body()?.data?.result_cats?.filter {
                            // The filter keeps only categories whose titles are neither null nor
                            // empty. For example, categories [A: 0 titles, B: 3, C: 2] give B's 3
                            // titles, and an empty or null category list gives null.
                            !it.titles.isNullOrEmpty()
                        }?.firstOrNull()?.titles

                        // The swap runs even when title is null. An accepted reply with no titled
                        // category therefore still replaces the previous list.
                        fragmentReplacer(
                            fragment_my_list?.id!!,
                            FavoritFragment(
                                titles = title,
                                type = type,
                                itemData = null
                            )
                        )

                    }
                }

                // On failure only a toast is shown, and the previous list stays.
                override fun onFailure(call: Call<MovieType>, t: Throwable) {
                    Utils().showToast(context, t.message)
                }
            })
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mylist, container, false)
    }

    companion object {
        @JvmStatic

        fun newInstance() =
            Mylist_Fragment().apply {
                // The bundle is empty. This fragment reads no arguments, and its state comes from
                // MenuActivity and the network.
                arguments = Bundle()
            }


    }

    /**
     * Set by the host through setNavigationMenuCallback; until then (as after the host is
     * recreated) a Left key press on the rows opens no menu.
     */
    private var navigationMenuCallback: NavigationMenuCallback? = null

    fun setNavigationMenuCallback(callback: NavigationMenuCallback) {
        this.navigationMenuCallback = callback
    }

    /**
     * BrowseSupportFragment calls this to get the adapter that links the page to its header and
     * transitions.
     */
    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return PageFragmentAdapterImpl2(Mylist_Fragment())
    }
}
