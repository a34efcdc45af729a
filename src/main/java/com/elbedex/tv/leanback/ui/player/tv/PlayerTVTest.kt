/*
 * Plays a live TV channel full screen with ExoPlayer over HLS, asking the server for the stream
 * URL and channel details before each start. onCreate reads the channel and category ids from the
 * intent, stores the category in shared preferences and fires three Retrofit calls: the live
 * categories for a picker dialog, the category's channel titles for a side list, and the playback
 * request. Each successful playback reply records the neighbour channel ids that the D-pad keys,
 * the list callback and the retry button send back into initializeCallApiPayBack, whose status
 * argument picks how the controller and top bar look once the player is rebuilt. While playing, a
 * Handler reports the position every 30 seconds; back, destroy and every new player stop those
 * reports and release the previous player.
 */
package com.elbedex.tv.leanback.ui.player.tv

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.adapter.catTvAdapter
import com.elbedex.tv.leanback.api.FavoritApi
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.ilnterface.OnPlayerListener
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.model.SubCatType
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.TvPlay
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.favorite
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.player.fragment.FragmentSettingResRerun
import com.elbedex.tv.leanback.ui.player.fragment.channellist.FragmentChannell
import com.elbedex.tv.leanback.ui.player.tv.adapter.MyCatCh
import com.elbedex.tv.leanback.ui.player.vod.IsCallbackListener
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.squareup.picasso.Picasso

import javax.crypto.SecretKey

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Full-screen live player activity. It implements OnPlayerListener so list events reach
 * onItemListener, and it owns one ExoPlayer at a time plus the handler and countdown timers tied
 * to it.
 */
@Suppress("DEPRECATION")
class PlayerTVTest : FragmentActivity(), OnPlayerListener {
    /**
     * Non-null only between initializePlayer and killPlayer; the progress loop and callListener
     * check it before reading the position.
     */
    var exoPlayer: SimpleExoPlayer? = null
    /**
     * Starts from the intent and changes when a category is picked in the dialog; each change is
     * written to the "cat_id" preference before a new FragmentChannell is placed.
     */
    private var cat_id: String? = null
    private var getLink: String? = null
    /**
     * Zero after initDataSet; the retry button sends it back as the start time.
     */
    private var strat_time: Int? = null
    /**
     * Filled from the last playback reply; while null, nextChannel does nothing, so the right key
     * has no effect before the first reply arrives.
     */
    private var channelNext: String? = null
    /**
     * Same as channelNext, for the left key and prevChannel.
     */
    private var channelPrev: String? = null
    private var key: SecretKey? = null
    private var preferences: SharedPreferences? = null
    /**
     * The category picker; timer reads it with a non-null assertion, so timer must only run after
     * showDialogCat has assigned it.
     */
    private var dialog: Dialog? = null
    var mDialog: AlertDialog? = null
    /**
     * A new handler is made for each player; removeProgressHandler clears whatever it has queued.
     */
    private var mProgressHandler: Handler? = null
    /**
     * Set only by waitFromClick; back cancels it when present.
     */
    private var countDown: CountDownTimer? = null
    private var duration: Int? = null
    /**
     * Live categories from callMainCat; stays null until that reply arrives, so the picker opened
     * earlier gets a null list.
     */
    private var filterItem: List<ResultCat>? = null
    private var positionPlayer = 0
    private var ch_id: String? = null
    private var url: String? = null
    /**
     * Read by refreshState; 1 matches Player.STATE_IDLE, so nothing happens until it is set to
     * READY or ENDED.
     */
    private var state = 1
    /**
     * Playback position in whole seconds, taken from the player when one exists.
     */
    private var lastposition: Int? = 0
    private var allowSurround: Int? = 0
    /**
     * Time of the last key-down that was not swallowed by the 150 ms repeat rule in onKeyDown.
     */
    var mLastKeyDownTime: Long = 0
    private var isTimerRunning = false

    private val mRowsAdapter = ArrayObjectAdapter()
    private var rvCat_ch: RecyclerView? = null
    private var add_favT: LinearLayout? = null
    /**
     * Channel index from the last playback reply.
     */
    private var positionlist: Int? = null

    /**
     * Sent as the platform argument on every playback request.
     */
    private var platform = "AndroidTV App"


    /**
     * Companion members are static, so their values are shared with every instance of this
     * activity and survive it finishing.
     */
    companion object {
        /**
         * Seconds since the epoch, computed once when the class is first loaded, not per channel.
         */
        var startTime = System.currentTimeMillis() / 1000
        /**
         * Resolution choice; initDataSet sets it to "" and each playback reply overwrites it from
         * the "select_res" preferences, which can leave it null.
         */
        var sel_Res: String? = "auto"
        var sel_Lang: String? = "auto"
        var sel_Sub: String? = "auto"
        var full_res: List<String>? = null
        var full_lang: List<String>? = null
        var full_sub: List<String>? = null
        /**
         * Splits on commas without trimming, e.g. "720,1080" gives ["720", "1080"] and an empty
         * string gives a one-item list holding "".
         */
        fun splitText(str: String): List<String> {
            return str.split(",")
        }
    }

    /**
     * Leaves through the default back handling and finish without touching the player here;
     * onDestroy releases the player and handler afterwards.
     */
    fun OnClickback() {
        super.onBackPressed()
        finish()
    }

    /**
     * Back is two-step: with the controller shown, the first press only hides it; the next press
     * stops the wait timer, the player and the progress loop, then finishes.
     */
    override fun onBackPressed() {
        if (findViewById<PlayerView>(R.id.video_view).isControllerVisible) {
            findViewById<PlayerView>(R.id.video_view).hideController()
        } else {
            if (countDown != null) countDown!!.cancel()
            killPlayer()
            removeProgressHandler()
            super.onBackPressed()
            finish()
        }
    }

    /**
     * Releases the player and drops both references so the view holds no released instance;
     * calling it again with no player does nothing.
     */
    private fun killPlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.release()
            exoPlayer = null
            findViewById<PlayerView>(R.id.video_view).player = null
        }
    }

    /**
     * The progress loop is cleared before release so no queued report runs afterwards.
     */
    override fun onDestroy() {
        removeProgressHandler()
        killPlayer()
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_playtest)
        if (isTimerRunning) countDown!!.cancel()

        // The non-null assertion throws if the intent carries no extras; the ids themselves may
        // still be null.
        ch_id = intent.extras!!.getString("channel_id")
        cat_id = intent.extras!!.getString("cat_id")

        initDataSet()
        this.preferences = getSharedPreferences(KEY_FILESHARE, MODE_PRIVATE)
        cat_id?.let { Log.d("Received Cat", it) }
        // commit writes synchronously, so the stored category is already in place when
        // FragmentChannell is attached below.
        val editor = preferences?.edit()
        editor?.putString("cat_id", cat_id)
        editor?.commit()

        val tvFragment = FragmentChannell()
        replaceFragment(findViewById<FrameLayout>(R.id.tvList_Fragment).id, tvFragment)


        // Focus swaps the background between the focused and plain button drawables; the same
        // pattern repeats for the favourite and category buttons.
        findViewById<LinearLayout>(R.id.btn_retry).setOnFocusChangeListener { _, b ->
            if (b) findViewById<LinearLayout>(R.id.btn_retry).background = resources.getDrawable(R.drawable.custom_button_focus)
            else findViewById<LinearLayout>(R.id.btn_retry).background = resources.getDrawable(R.drawable.custom_button)
        }
        // Retry repeats the startup request with the current ch_id, which each reply updates, and
        // status "main", so playback restarts with the controller hidden.
        findViewById<LinearLayout>(R.id.btn_retry).setOnClickListener {
            initializeCallApiPayBack(
                MenuActivity.sessionId, ch_id, cat_id,
                sel_Res, platform, strat_time, duration, "main"
            )
        }

        add_favT = findViewById<LinearLayout>(R.id.add_favT)
        add_favT?.setOnFocusChangeListener { _, b ->
            if (b) {
                add_favT?.background = resources.getDrawable(R.drawable.custom_button_focus)
            } else {
                add_favT?.background = resources.getDrawable(R.drawable.custom_button)
            }
        }
        add_favT?.setOnClickListener {
            // The server toggles the favourite state; the reply decides which icon and label are
            // shown.
            favorite(MenuActivity.sessionId, ch_id)
        }


        findViewById<LinearLayout>(R.id.category).setOnFocusChangeListener { _, b ->
            if (b) {
                findViewById<LinearLayout>(R.id.category).background =
                    resources.getDrawable(R.drawable.custom_button_focus)
            } else {
                findViewById<LinearLayout>(R.id.category).background =
                    resources.getDrawable(R.drawable.custom_button)
            }
        }
        // Right on the category button sends focus to the favourite button; returning false lets
        // the key continue to the default handling as well.
        findViewById<LinearLayout>(R.id.category)?.setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN)) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        add_favT?.isFocusable = true
                        add_favT?.requestFocus()
                    }
                }
            }
            false
        }
        // Shows the controller, opens the category picker, then starts timer; this order matters
        // because timer reads the dialog.
        findViewById<LinearLayout>(R.id.category).setOnClickListener {
            findViewById<PlayerView>(R.id.video_view).showController()
            showDialogCat()
            timer()
        }
    }

    /**
     * Assigned in timer; the picker's item callback cancels it, which works because a category
     * click starts timer right after opening the dialog.
     */
    private lateinit var countDowns: CountDownTimer
    /**
     * Rounds completed by waitFromClick.
     */
    var count = 0
    /**
     * Rounds that timer has run after the dialog closed; never reset here.
     */
    var loop = 1
    /**
     * onKeyDown stores the key-down time; onKeyUp turns it into the press length in milliseconds.
     */
    var pressedTime = 0L
    /**
     * Builds a new 700-pixel-wide dialog on each call. Picking a category stores it, rebuilds the
     * channel list fragment, closes the dialog and stops the timer; the channel playing does not
     * change.
     */
    private fun showDialogCat() {
        dialog = Dialog(this@PlayerTVTest)
        dialog!!.setContentView(R.layout.category_tv)
        dialog!!.setCanceledOnTouchOutside(false)
        val mwindow = dialog!!.window
        if (mwindow != null) {
            mwindow.setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT)
            mwindow.setGravity(Gravity.CENTER)
            mwindow.decorView.setBackgroundResource(R.color.transparent_black)
        }
        val rvCat = dialog!!.findViewById<RecyclerView>(R.id.cat_)
        rvCat?.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        rvCat?.adapter = catTvAdapter(
            this,
            filterItem
        ) { backData: ResultCat ->
            cat_id = backData.cat_id
            preferences = getSharedPreferences(KEY_FILESHARE, MODE_PRIVATE)
            val edit = preferences?.edit()
            edit?.putString("cat_id", cat_id)
            edit?.commit()

            val tvFragment = FragmentChannell()
            replaceFragment(findViewById<FrameLayout>(R.id.tvList_Fragment).id, tvFragment)
            dialog?.dismiss()
            countDowns.cancel()
        }

        dialog!!.show()
    }

    /**
     * Sends the session and channel ids; a "success" status with data "added" means the channel is
     * now a favourite, and any other success data shows the add state.
     */
    private fun favorite(section_id: String?, ch_id: String?) {
        Log.d("ch_id", ch_id.toString())
        FavoritApi.Faverite.fav_api.exo_fav(
            section_id,
            ch_id
        ).enqueue(object : Callback<favorite?> {
            override fun onResponse(call: Call<favorite?>, response: Response<favorite?>) {
                val stats = response.body()?.status
                val data = response.body()?.data

                // stats is nullable, so a missing body compares unequal and falls to the toast.
                if (response.isSuccessful && stats.equals("success")) {
                    if (data.equals("added")) {
                        findViewById<ImageView>(R.id.img).background =
                            resources.getDrawable(R.drawable.icon_checked)
                        findViewById<TextView>(R.id.txt_fav).text =
                            getString(R.string.remove_favorite)
                    } else {
                        findViewById<ImageView>(R.id.img).background =
                            resources.getDrawable(R.drawable.icon_add_playlist)
                        findViewById<TextView>(R.id.txt_fav).text =
                            getString(R.string.add_favorite)
                    }
                } else {
                    // With no body the toast reads "null".
                    Toast.makeText(this@PlayerTVTest, stats.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<favorite?>, t: Throwable) {
                Toast.makeText(this@PlayerTVTest, t.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Runs at creation with no player, so lastposition becomes 0. It zeroes the duration and start
     * time, clears sel_Res and starts three independent requests whose replies can arrive in any
     * order.
     */
    @SuppressLint("CheckResult")
    private fun initDataSet() {
        lastposition = if (exoPlayer == null) 0 else (exoPlayer!!.currentPosition / 1000).toInt()
        duration = 0
        strat_time = 0
        sel_Res = ""
        if ("" == null) sel_Res = "Automatic"

        callMainCat()
        callCat()
        initializeCallApiPayBack(
            MenuActivity.sessionId, ch_id, cat_id, sel_Res, platform, strat_time, duration, "main"
        )
    }

    /**
     * Requests the "live" categories for the session and keeps only entries whose cat_type is
     * "live" for the picker.
     */
    private fun callMainCat() {
        MovieCategoryApi.MovieCategory.movieType_api.movieCategory(
            MenuActivity.sessionId, "live", 0)
            .enqueue(object : Callback<MovieType?> {
                override fun onResponse(call: Call<MovieType?>, response: Response<MovieType?>) {
                    val stats = response.body()?.status
                    val listData: List<ResultCat>? = response.body()?.data?.result_cats

                    if (response.isSuccessful && stats.equals("ok")) {
                        // A null list leaves filterItem null.
                        filterItem = listData?.filter { it.cat_type == "live" }
                    }
                }

                override fun onFailure(call: Call<MovieType?>, t: Throwable) {
                    Utils().showToast(this@PlayerTVTest, t.message)
                }
            })
    }

    /**
     * Same replace-and-commit as replaceFragment.
     */
    private fun fragmentReplacer(layoutID: Int, newFragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(layoutID, newFragment).commit()
    }

    /**
     * Loads the current category's titles, keeps those whose cat_type is "live" and shows them in
     * the side RecyclerView; failures only show a toast.
     */
    private fun callCat() {
        // The view is looked up again on each call and bound only when the reply is successful.
        rvCat_ch = findViewById<RecyclerView>(R.id.cat_ch1);
        cat_id?.let { Log.d("callCat", it) }
        MovieCategoryApi.MovieCategory.movieType_api.movieSubcategory(
            MenuActivity.sessionId,
            "live",
            cat_id,
            "a2z",
            "99999",
            0
        )
            .enqueue(object : Callback<SubCatType?> {
                override fun onResponse(
                    call: Call<SubCatType?>,
                    response: Response<SubCatType?>
                ) {
                    val stats = response.body()?.status
                    val titles: List<Title>? = response.body()?.data?.category?.titles
                    if (response.isSuccessful && stats.equals("ok")) {

                        val titlesLive = titles?.filter { it.cat_type == "live" }

                        rvCat_ch?.layoutManager = LinearLayoutManager(applicationContext,RecyclerView.VERTICAL,false)
                        rvCat_ch?.adapter = MyCatCh(titlesLive, applicationContext)
                        MyCatCh.MyAdapter(this@PlayerTVTest)
                    }
                }

                override fun onFailure(call: Call<SubCatType?>, t: Throwable) {
                    Utils().showToast(applicationContext, t.message)
                }
            })
    }

    /**
     * Asks the server to start a channel. A successful HTTP reply with data updates the channel
     * info and rebuilds the player according to status; an unsuccessful HTTP reply changes
     * nothing, and a network failure shows a toast and runs onBackPressed.
     */
    @SuppressLint("SetTextI18n")
    private fun initializeCallApiPayBack(
        sessionId: String?,
        chid: String?,
        catid: String?,
        res: String?,
        platform: String?,
        start_time: Int?,
        duration: Int?,
        status: String?
    ) {
        PlayerApi.PlayerCallApi.player_api.exo_cat(
            sessionId,
            chid,
            catid,
            res,
            platform,
            start_time,
            duration
        ).enqueue(object : Callback<TvPlay?> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<TvPlay?>, response: Response<TvPlay?>) {
                if (response.isSuccessful) {
                    // A reply without a body or data (a refusal such as an expired session) changes
                    // nothing on screen.
                    val data = response.body()?.data ?: return
                    // ch_id takes the server's channel id, so later retry, favourite and progress
                    // calls refer to the channel in this reply.
                    ch_id = data.channel.channel_id
                    url = data.url
                    // Only the value 1 shows the remove label; any other value shows the add
                    // label.
                    if (data.channel.is_favorite == 1) {
                        findViewById<ImageView>(R.id.img).background =
                            resources.getDrawable(R.drawable.icon_checked)
                        findViewById<TextView>(R.id.txt_fav).text =
                            getString(R.string.remove_favorite)
                    } else {
                        findViewById<ImageView>(R.id.img).background =
                            resources.getDrawable(R.drawable.icon_add_playlist)
                        findViewById<TextView>(R.id.txt_fav).text =
                            getString(R.string.add_favorite)
                    }
                    ch_id = data.channel.channel_id
                    // Index and neighbour ids come from the reply; a null neighbour disables that
                    // direction.
                    positionlist = data.channel.channel_index
                    channelNext = data.channel.channel_id_next
                    channelPrev = data.channel.channel_id_prev
                    Log.d("ch_id", ch_id.toString())
                    // This local shadows the activity's resources for the rest of the block.
                    val resources = applicationContext.resources
                    val placeholderImage = resources?.getDrawable(R.drawable.placeholder_channel,null)

                    findViewById<TextView>(R.id.text_num).text = data.channel.channel_number
                    findViewById<TextView>(R.id.txt_name_ch).text = data.channel.channel_name_en

                    // Loads the channel icon, falling back to the placeholder drawable when the
                    // load fails.
                    Picasso.with(applicationContext).load(data.channel.channel_icon).error(placeholderImage).into(
                        findViewById<ImageView>(R.id.img_ch)
                    )
                    val nowplaying = data.channel.nowplaying
                    findViewById<TextView>(R.id.txt_epg_now).text = nowplaying

                    // Reads a separate preferences file; without a stored "sel_Res" the shared
                    // sel_Res becomes null.
                    val prefer = getSharedPreferences("select_res", Context.MODE_PRIVATE)
                    sel_Res = prefer?.getString("sel_Res", null)

                    // "click" releases the current player and shows the top bar. "left" and
                    // "Right" release it, hide the top bar and move focus to the favourite button.
                    // Any other status, such as "main" from startup and retry or a side-list row's
                    // position, releases it and starts playback with the controller hidden.
                    if (status == "click"){
                        killPlayer()
                        try {
                            // url is asserted non-null; in this branch and the default branch a
                            // failure is caught and only logged.
                            initializePlayer(url!!)
                            findViewById<PlayerView>(R.id.video_view).showController()
                            findViewById<PlayerView>(R.id.video_view).findViewById<ConstraintLayout>(
                                R.id.viewTop).beVisible()
                        } catch (e: Exception) {
                            Log.e("Play Exception", e.toString())
                        }
                    }else if(status == "left" || status == "Right"){
                        killPlayer()
                        // Unlike the other two branches, a null url or player error here is not
                        // caught.
                        initializePlayer(url!!)
                        findViewById<PlayerView>(R.id.video_view).showController()
                        findViewById<PlayerView>(R.id.video_view).findViewById<ConstraintLayout>(
                            R.id.viewTop).beGone()
                        // After a left or right channel change, focus lands on the favourite
                        // button.
                        add_favT?.isFocusable = true
                        add_favT?.requestFocus()
                    }
                    else{
                        killPlayer()
                        try {
                            initializePlayer(url!!)
                            findViewById<PlayerView>(R.id.video_view).hideController()
                        } catch (e: Exception) {
                            Log.e("Play Exception", e.toString())
                        }
                    }
                }
            }

            // Network or parsing failures end up here, never in onResponse.
            override fun onFailure(call: Call<TvPlay?>, t: Throwable) {
                t.message?.let { Log.e("API Init", it) }
                Utils().showToast(this@PlayerTVTest,"Cannot start playback! Do you have a package?")
                // If the controller is showing, this only hides it; the activity closes on a later
                // back.
                onBackPressed()
            }
        })
    }

    /**
     * Builds a new player for the HLS url, attaches it to the view and starts playback at once;
     * callers release the previous player first, so one player exists at a time.
     */
    private fun initializePlayer(uri: String) {
        // Handler() binds to the calling thread's looper. Retrofit on Android delivers callbacks
        // on the main thread, so progress reports run there. The previous channel's report loop
        // goes with its handler.
        removeProgressHandler()
        mProgressHandler = Handler()
        exoPlayer = SimpleExoPlayer.Builder(this).build()
        exoPlayer!!.addListener(object : Player.Listener {
            // Only the default behaviour; errors are shown by PlaybackStateListener.
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
            }

            // Every transition into READY with playWhenReady set calls addProgressHandler, which
            // restarts the one report loop.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    addProgressHandler()
                }
                super.onPlayerStateChanged(playWhenReady, playbackState)
            }
        })
        Log.d("uriLink",uri)
        // The view gets the player before prepare, so the first frames render into it.
        findViewById<PlayerView>(R.id.video_view).player = exoPlayer
        val mediaSource: MediaSource = buildMediaSource(uri)
        // prepare with a MediaSource is the older ExoPlayer call, covered by the class-level
        // deprecation suppression.
        exoPlayer!!.prepare(mediaSource)
        exoPlayer!!.playWhenReady = true
        // The second listener drives the loader, offline panel and retry focus.
        exoPlayer!!.addListener(PlaybackStateListener())
    }


    /**
     * Every url is treated as an HLS stream. Building the source also hides the offline panel, so
     * a new attempt clears the previous error display.
     */
    private fun buildMediaSource(videoUrl: String): MediaSource {
        val uri = Uri.parse(videoUrl)
        // The user agent comes from Util.getUserAgent with the given app name.
        val dataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "MYAPP"))
        val source: MediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        findViewById<PlayerView>(R.id.video_view).findViewById<LinearLayout>(R.id.off_line).beGone()
        return source
    }

    /**
     * Acts on the state field: READY only logs the position, ENDED releases the player, any other
     * value does nothing.
     */
    private fun refreshState() {
        when (state) {
            Player.STATE_READY -> Log.d("Pos", exoPlayer?.currentPosition.toString())
            Player.STATE_ENDED -> {
                killPlayer()
            }
        }
    }

    /**
     * Maps playback states to the screen: the loader shows only while buffering, and the end of a
     * stream switches to the offline panel with focus on retry.
     */
    inner class PlaybackStateListener : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val stateString: String

            when (playbackState) {
                Player.STATE_IDLE -> {
                    findViewById<LinearLayout>(R.id.loaderprogress).beGone()
                    stateString = "STATE_IDLE"
                }
                Player.STATE_BUFFERING -> {
                    findViewById<LinearLayout>(R.id.loaderprogress).beVisible()
                    stateString = "STATE_BUFFERING"
                }
                Player.STATE_READY -> {
                    findViewById<LinearLayout>(R.id.loaderprogress).beGone()
                    stateString = "STATE_READY"
                }
                Player.STATE_ENDED -> {
                    findViewById<LinearLayout>(R.id.loaderprogress).beGone()
                    findViewById<PlayerView>(R.id.video_view).showController()
                    findViewById<PlayerView>(R.id.video_view).findViewById<LinearLayout>(R.id.off_line).beVisible()
                    // Focusing retry lets a single OK press restart the channel.
                    findViewById<LinearLayout>(R.id.btn_retry).requestFocus()
                    findViewById<PlayerView>(R.id.video_view).findViewById<LinearLayout>(R.id.viewControl).beGone()
                    findViewById<PlayerView>(R.id.video_view).findViewById<ConstraintLayout>(R.id.viewTop).beGone()
                    stateString = "STATE_ENDED"
                }
                else -> stateString = "UNKNOWN_STATE"
            }
            Log.d("PLAYER_STATE", stateString)
        }

        /**
         * Logs the error, shows the same offline layout as ENDED without moving focus, then shows
         * a toast.
         */
        override fun onPlayerError(error: PlaybackException) {
            android.util.Log.e("PLAYER ERROR", error.message, error)
            findViewById<PlayerView>(R.id.video_view).showController()
            findViewById<PlayerView>(R.id.video_view).findViewById<LinearLayout>(R.id.off_line).beVisible()
            findViewById<PlayerView>(R.id.video_view).findViewById<LinearLayout>(R.id.viewControl).beGone()
            findViewById<PlayerView>(R.id.video_view).findViewById<ConstraintLayout>(R.id.viewTop).beGone()
            toast("Not Found VideoLink!: Please contact staff")
            super.onPlayerError(error)
        }
    }

    /**
     * Ten-second countdown. At each finish, while count is below 3, it shows a toast and starts a
     * new countdown; count then increases. Trace: finishes at count 0, 1 and 2 restart, the
     * fourth, at count 3, finishes the activity, about 40 seconds in all.
     */
    private fun waitFromClick() {
        countDown = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondStay = millisUntilFinished / 1000
            }

            override fun onFinish() {
                if (count < 3) {
                    toast("Please Any Key")
                    waitFromClick()
                } else {
                    countDown!!.cancel()
                    this@PlayerTVTest.finish()
                }
                count++
            }
        }
        countDown!!.start()
    }

    /**
     * Five-second countdown started by the category click. While the dialog shows, each finish
     * re-shows the controller and restarts. The first time the dialog is closed, loop is 1, so one
     * more round runs and loop becomes 2; that round's finish cancels it.
     */
    private fun timer() {
        countDowns = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
              android.util.Log.d("Timer_CloseSetting",(millisUntilFinished / 1000).toString())
            }

            override fun onFinish() {
                if (dialog!!.isShowing){
                    findViewById<PlayerView>(R.id.video_view).showController()
                    timer()
                }else{
                    if (loop == 2) { countDowns.cancel() } else { timer() }
                    loop++
                }
            }
        }
        countDowns.start()
        isTimerRunning = true
    }

    /**
     * Acts only when full_res is set: one or no resolution hides the settings button, more shows
     * it. A click saves the position in seconds and opens the resolution dialog.
     */
    private fun settingOptionPlayer() {
        if (full_res != null) {
            if (full_res!!.isEmpty() || full_res!!.size <= 1) {
                findViewById<AppCompatButton>(R.id.btn_settingRes).beGone()
            } else {
                findViewById<AppCompatButton>(R.id.btn_settingRes).beVisible()
                findViewById<AppCompatButton>(R.id.btn_settingRes)?.setOnClickListener {
                    lastposition =
                        (if (exoPlayer == null) 0L else exoPlayer!!.currentPosition / 1000).toInt()
                    val settingSol = FragmentSettingResRerun.newInstance()
                    settingSol.show(supportFragmentManager, "settingRes")

                }
            }
        }
    }

    /**
     * pressedTime becomes the time since the last key-down, e.g. down at 5000 and up at 5320 gives
     * 320; every key-up is reported as handled.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val sl = pressedTime
        pressedTime = System.currentTimeMillis()
        pressedTime -= sl
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var handled = false
        val currentTime = System.currentTimeMillis()
        pressedTime = currentTime
        handled = super.onKeyDown(keyCode, event)
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
              onBackPressed()
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (findViewById<PlayerView>(R.id.video_view)
                        .findViewById<ConstraintLayout>(R.id.viewTop).visibility == View.GONE) {
                    prevChannel()
                } else {
                    findViewById<LinearLayout>(R.id.category).requestFocus()
                }
                handled = true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (findViewById<PlayerView>(R.id.video_view)
                    .findViewById<ConstraintLayout>(R.id.viewTop).visibility == View.GONE) nextChannel()
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // With the offline panel showing, OK only counts as handled and opens nothing.
                if (findViewById<LinearLayout>(R.id.off_line).visibility == View.GONE) {
                    findViewById<PlayerView>(R.id.video_view).useController = true
                    findViewById<PlayerView>(R.id.video_view).findViewById<LinearLayout>(R.id.add_favT)?.isFocusable = false
                    findViewById<PlayerView>(R.id.video_view).showController()
                    findViewById<PlayerView>(R.id.video_view)
                        .findViewById<ConstraintLayout>(R.id.viewTop).beVisible()
                    findViewById<PlayerView>(R.id.video_view)
                        .findViewById<LinearLayout>(R.id.viewControl).beVisible()
                }
                handled = true
            }
        }
        // Key repeats within 150 ms are swallowed
        return if (currentTime - mLastKeyDownTime < 150) {
           true
        } else {
            mLastKeyDownTime = currentTime
            handled
        }
    }

    private fun addProgressHandler() {
        // Reports progress at once, then every 30 000 ms. The loop stops when exoPlayer becomes
        // null or removeProgressHandler clears the queue; a loop already running is cleared first.
        removeProgressHandler()
        mProgressHandler?.post(object : Runnable {
            override fun run() {
                if (exoPlayer != null) {
                    callListener()
                    mProgressHandler!!.postDelayed(this, 30000)
                }
            }
        })
    }

    /**
     * A null token removes every pending callback and message on this handler.
     */
    private fun removeProgressHandler() {
        mProgressHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Sends one live progress report: the position in whole seconds, e.g. 95 400 ms gives 95, with
     * ch_id in both id slots and the VOD player's start time. The outcome is only logged.
     */
    private fun callListener() {
        positionPlayer =
            ((if (exoPlayer == null) 0L else exoPlayer!!.currentPosition) / 1000).toInt()
        val m_LISTENER = IsCallbackListener()
        m_LISTENER.isCallback("live", MenuActivity.sessionId,ch_id,ch_id,
            PlayerActivity.startTime.toInt(),
            positionPlayer,
            0,
            object: IsCallbackListener.CallbackListener {
            override fun proceed(positionSec: Int) {
                Log.e("++ListenerPlayer++", "Time = $positionSec")
            }
            override fun errors(message: String?) {
                Log.d("++ErrorConnectApi++", "Error $message")
            }
        })
    }

    /**
     * Requests the next channel with an empty resolution, zero start and duration and status
     * "Right", storing cat_id first. The list fragment is rebuilt at once, before the reply
     * arrives.
     */
    private fun nextChannel() {
        add_favT?.isFocusable = false
        if (channelNext != null) {
            val edit = preferences?.edit()
            edit?.putString("cat_id", cat_id)
            edit?.commit()
            initializeCallApiPayBack(
                MenuActivity.sessionId, channelNext, cat_id,
                "", platform, 0, 0, "Right"
            )

            val tvFragment = FragmentChannell()
            replaceFragment(findViewById<FrameLayout>(R.id.tvList_Fragment).id, tvFragment)
        }
    }

    /**
     * Mirror of nextChannel for the previous channel, with status "left".
     */
    private fun prevChannel() {
        add_favT?.isFocusable = false
        if (channelPrev != null) {
            val edit = preferences?.edit()
            edit?.putString("cat_id", cat_id)
            edit?.commit()
            initializeCallApiPayBack(
                    MenuActivity.sessionId, channelPrev, cat_id, "", platform, 0, 0, "left"
            )
            val tvFragment = FragmentChannell()
            replaceFragment(findViewById<FrameLayout>(R.id.tvList_Fragment).id, tvFragment)

        }
    }

    /**
     * commit is asynchronous, so the new fragment is attached on a later pass of the main thread.
     */
    private fun replaceFragment(containId: Int, fragment: Fragment){
        val transection = supportFragmentManager.beginTransaction()
        transection.replace(containId, fragment)
            .commit()
    }

    /**
     * Acts only while the controller is visible. "keyUp" focuses the category button and
     * "keyRight" the favourite button; any other action starts that channel and is passed on as
     * the status, so a value other than "click", "left" or "Right" takes the default branch.
     */
    override fun onItemListener(channelid: String?, idCat: String?, action: String?) {
        if (findViewById<PlayerView>(R.id.video_view).isControllerVisible) {
            if(action == "keyUp"){
                findViewById<LinearLayout>(R.id.category).isFocusable = true
                findViewById<LinearLayout>(R.id.category).requestFocus()
            }else if(action == "keyRight"){
                findViewById<LinearLayout>(R.id.category).isFocusable = false
                add_favT?.isFocusable = true
                add_favT?.requestFocus()
            }else{
                add_favT?.isFocusable = false
                findViewById<LinearLayout>(R.id.category).isFocusable = false
                initializeCallApiPayBack(
                    MenuActivity.sessionId, channelid, cat_id, "", platform, 0, 0, action
                )
            }

        }
    }

    /**
     * Screens above 200 dpi are laid out at 240 dpi with density 1.5, e.g. a 320 dpi screen then
     * draws 1 dp as 1.5 pixels instead of 2. Font scale is forced back to 1 so system text size
     * settings do not change the layout.
     */
    override fun attachBaseContext(baseContext: Context) {
        val config = baseContext.resources.configuration
        val metrics = baseContext.resources.displayMetrics
        if (metrics.densityDpi > 200) {
            config.densityDpi = 240
            config.setTo(config)
            metrics.density = 1.5f
            metrics.setTo(metrics)
        }
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f
        }
        baseContext.resources.updateConfiguration(config, metrics)
        // The activity attaches to a context built from the adjusted configuration, so its
        // resources use these values.
        val localizedContext = baseContext.createConfigurationContext(config)
        super.attachBaseContext(localizedContext)
    }


    external fun getNativeKey1(): String
}
