/*
 * Plays live TV full screen. It asks the server for a channel's stream, plays it as HLS in one
 * reused ExoPlayer, and drives the on-screen panels from remote keys and taps. Control runs from
 * onCreate through shereRes into exoPlayTvChanel, or into zapChannel for typed channel numbers;
 * the Retrofit callback then either plays a pre-roll ad through the state machine in refreshState
 * or goes straight to playVideo and startPlayback. The fields state, adUrl and tvLink are shared
 * by these paths, and the player listener moves state to 3 when an ad ends so that tvLink plays
 * next. A single Timer carries the programme-guide and watch-report tasks and is rebuilt by every
 * startPlayback, so those tasks are scheduled only after playback starts; a single CountDown
 * drives the auto-hide of the panels.
 */
package com.elbedex.tv.leanback.ui.player.tv

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.DebugTextViewHelper
import com.google.android.exoplayer2.util.Util
import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.FavoritApi
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.ilnterface.OnClickTvListener
import com.elbedex.tv.leanback.ilnterface.OnSettingTvListener
import com.elbedex.tv.leanback.model.TvNowPlay
import com.elbedex.tv.leanback.model.TvPlay
import com.elbedex.tv.leanback.model.TvVod
import com.elbedex.tv.leanback.model.favorite
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.player.fragment.FragmentSettingTv
import com.elbedex.tv.leanback.ui.player.fragment.channellist.FragmentChannelList

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Random
import java.util.Timer
import java.util.TimerTask

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements both listener interfaces; their two onItemClickListener overloads start playback of a
 * chosen channel, and one of them also saves a new resolution.
 */
class TVP2PPlayerActivity : FragmentActivity(), OnSettingTvListener, OnClickTvListener {

    /**
     * One player is reused for every channel and ad. startPlayback creates it on first use, and
     * only releasePlayer sets it back to null.
     */
    private var player: ExoPlayer? = null
    /**
     * Holds player cast to SimpleExoPlayer, set when the report button is pressed and handed to
     * the debug overlay.
     */
    private var players :SimpleExoPlayer?=null
    /**
     * Holds the periodic guide and report tasks. A cancelled Timer accepts no new tasks, so
     * startPlayback swaps in a fresh one before anything is scheduled on it.
     */
    private var timer = Timer()
    private var viewClickLink: FrameLayout? = null
    private var adplay: Boolean = true
    /**
     * Playback phase read by refreshState and by the player listener: 1 means an ad is playing
     * with its countdown, 2 means the ad can be skipped, 3 means the channel plays, and 4 releases
     * the player.
     */
    private var state = 1
    /**
     * Epoch seconds at which the current stream was prepared; callListener subtracts it from the
     * current time to report the seconds watched.
     */
    private var start_time = System.currentTimeMillis() / 1000
    /**
     * Set once a task is scheduled on timer; releasePlayer cancels the timer only while this is
     * true.
     */
    private var isTimerRunning = false
    private var position: Int? = null
    private var positionlist: Int? = null
    /**
     * Shared by overlay (5 s) and timer (10 s). Each of them cancels and replaces it, so only the
     * latest auto-hide runs. Because it is lateinit, code that can run before the first overlay
     * call either checks isInitialized or catches the access error.
     */
    private lateinit var CountDown: CountDownTimer
    lateinit var CountDown2: CountDownTimer
    private var snackBar: Snackbar? = null
    private var textAlert: TextView? = null
    private var Ch_id: String? = null
    private var name: String? = null
    private var res: String? = null
    private var namech: String? = null
    private var resolution: String? = null
    private var session: String? = null
    /**
     * URL opened in a browser when the ad's click area is pressed. zapChannel takes it from the
     * pre-roll; exoPlayTvChanel sets it to an empty string.
     */
    private var clickLink_Url: String? = null
    /**
     * Pre-roll video link. While it is non-null, the next play passes through the ad states first,
     * and refreshState clears it once the ad is over.
     */
    private var adUrl:String?=null
    /**
     * Channel stream URL. exoPlayTvChanel sets it from the play response; zapChannel sets it
     * through decrypt.
     */
    private var tvLink:String? = null
    private var rerun_id: String? = null
    private var rerun_name: String? = null
    private var rerun_time: String? = null
    private var mProgressHandler: Handler? = null
    /**
     * Time of the last key press that was passed on to super.onKeyDown; onKeyDown compares against
     * it to drop presses less than 250 ms apart.
     */
    var mLastKeyDownTime: Long = 0
    private val platform = "AndroidTV P2P"
    /**
     * Key last built by decrypt.
     */
    private var key: SecretKey? = null
    private var counter: Int = 0 // playback retry counter
    private var errorCh:Int=0
    private var user_mode:String?=null
    private var listId: String = "0"
    private var recy: RecyclerView? = null
    private var recyrerun: RecyclerView? = null
    private var view_pager: ViewPager? = null
    private var view_pageDate: ViewPager? = null
    private var positionselect: Int? = 0
    private var currentDate: String = ""
    private var lastposition: Int? = null
    private var positionselectrerun: Int? = 4
    private var totalP2pUploaded = 0.0
    private var totalP2pDownloaded = 0.0
    private var totalHttpDownloaded = 0.0
    var pressedTime: Long = 0
    var countDownpercent : CountDownTimer?=null
    var orderid: String = "so"
    /**
     * Neighbour channel ids from the last successful response. The left, right and media keys play
     * these ids.
     */
    private var nextChId :String?=null
    private var prevChId :String?=null
    /**
     * Digits typed on the remote so far, at most four. The buffer is cleared two seconds after the
     * last digit.
     */
    var zapDigits: String = ""
    /**
     * Token of the latest blinkAlert call. An older delayed hide finds a different value here and
     * does nothing.
     */
    var currblinkid:Int = 0
    var currZap:String = ""
    var zapperassid = 0
    /**
     * The same kind of token for goZapping, so only the task from the last digit sends the channel
     * number.
     */
    var zapzapperid = 0
    /**
     * Encrypted stream link from zapChannel's response; decrypt turns it into tvLink.
     */
    private var tvLink_crypt :String?=null
    var ItemCount = 0
    var positionSubcat: Int? = null
    var positionSubcat2: Int? = null
    var ispreparingzap = false

    /**
     * Reads the session from shared preferences and the channel and resolution from the intent.
     * The intent must carry extras, because bundle!! throws otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_exotv)
        viewClickLink = findViewById(R.id.view_clicklink)
        textAlert = findViewById(R.id.textAlert)

        val bundle = intent.extras

        val sharedPreferences = this.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        session = sharedPreferences?.getString(KEY_SESSIONID, null)
        res = bundle!!.getString("Resolution_KEY")
        Ch_id = bundle.getString("channel_id")
        name = bundle.getString("channel_name")
        // Only a non-empty resolution is saved, and shereRes reads the saved value back. An empty
        // or missing value therefore falls back to the resolution stored on an earlier launch.
        res?.let {
            if (it.isNotEmpty()){
                getresolution(it)
            }
        }

        // Sends the first play request. Its response arrives later on the main thread, after the
        // rest of onCreate has run.
        shereRes()
        // Loads the channel list into frame_listTv. The key handlers and the auto-hide timers show
        // and hide this frame.
        supportFragmentManager.beginTransaction().replace(R.id.frame_listTv, FragmentChannelList()).commit()
        // Ch_id is read when the button is clicked, so the favourite request applies to the
        // channel playing at that moment.
        findViewById<FrameLayout>(R.id.favorit).setOnClickListener(View.OnClickListener {
            favorite(session, Ch_id)
        })
        // Scheduling happens only after startPlayback has built a new Timer, so cancelling the
        // first one here leaves no task running on it.
        timer.cancel()
    }

    // เล่น play Url
    @SuppressLint("LongLogTag")
    private fun exoPlayTvChanel(section_id: String?, channel_id: String?, channel_reso: String?, start_time: Int?, duration: Int?) {
        Log.d("checkch", channel_id.toString())
        // The id is stored even when it is null. commit finishes the write before this method goes
        // on.
        val editor = this.getSharedPreferences("Channel_id", Context.MODE_PRIVATE).edit()
        editor.putString("ch_id", channel_id)
        editor.commit()
        findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
        findViewById<ConstraintLayout>(R.id.view_current_package).beGone()
        // ยิง Api play ไป.
        if (channel_id != null) {
            // The loading frame covers contentLayout until a response arrives. onFailure never
            // calls hideLoading, so after a network failure the frame stays shown.
            showLoading()
            PlayerApi.PlayerCallApi.player_api.exo_cat(section_id,channel_id,"",channel_reso,platform,start_time,duration ).enqueue(object : Callback<TvPlay> {
                override fun onResponse(call: Call<TvPlay>, response: Response<TvPlay>) {
                    // ตรวจสอบ ว่า สถานะ ของคำสั่งฺ
                    if (response.isSuccessful && response.body()?.status == "success") {
                        val data = response.body()?.data
                        // แปลง Response Stamp ไป เป็น ตัวแปลรับค่า
                        val body = response.body()
                        // Any value other than 1, null included, is treated below as not allowed.
                        val view_alowed = body?.data?.channel?.view_allowed

                        tvLink = data?.url
                        // ตรวจสอบ Status ของ Is Favorite
                        val is_fav = response.body()?.data?.channel?.is_favorite
                        val channel_icon = data?.channel?.channel_icon
                        val selected_resolution = data?.channel?.selected_resolution
                        val channel_resolutions = data?.channel?.channel_resolutions
                        nextChId = data?.channel?.channel_id_next
                        prevChId = data?.channel?.channel_id_prev
                        namech = data?.channel?.channel_name_en
                        position = data?.channel?.category_index
                        positionlist = data?.channel?.channel_index
                        Log.d("channn", "click = " + positionlist.toString()+ " ")
                        findViewById<TextView>(R.id.text2).setText(namech)
                        // Ch_id changes only on success, so refresh and the watch reports keep the
                        // previous channel when a request is refused.
                        Ch_id = channel_id

                        // แสดง Info ของ channel ที่กำลังเล่นอยู่ ไป ที่ view
                        Glide.with(this@TVP2PPlayerActivity)
                            .load(channel_icon)
                            .into(findViewById(R.id.imgch))
                        // Set Favorite icon same api
                        val imgfav = findViewById<ImageView>(R.id.favorit_icon)
                        if (is_fav == 0) {
                            imgfav.setImageResource(R.drawable.ic_favorite_black_24dp)
                        } else {
                            imgfav.setImageResource(R.drawable.ic_favorite2_black_24dp)
                        }
                        // set event
                        // กดถูก list tv
                        val buttonlist = findViewById<ImageView>(R.id.channel_list)
                        // The listeners are set again on every response so that they capture this
                        // response's channel_id and resolution list.
                        buttonlist.setOnClickListener {
                            CountDown.cancel()
                            recyrerun?.beGone()
                            findViewById<RelativeLayout>(R.id.linearLayout2).beGone()
                            findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
                            findViewById<FrameLayout>(R.id.frame_listTv).beVisible()
                            // timer gives the opened list 10 s before clearLayout closes it.
                            timer()
                        }

                        val button_s = findViewById<ImageView>(R.id.setting)
                        button_s.setOnClickListener {
                            findViewById<RelativeLayout>(R.id.linearLayout2).beGone()
                            findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
                            FragmentSettingTv.newInstance(session, channel_id, selected_resolution, channel_resolutions,namech)
                                .show(supportFragmentManager, "popup_info")
                        }
                        val button_report = findViewById<ImageView>(R.id.btn_report)
                        button_report.setOnClickListener {
                            CountDown.cancel()
                            findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
                            findViewById<RelativeLayout>(R.id.viewDebug).beVisible()
                            getPlayerStateString()
                            // player is declared as ExoPlayer; the cast gives DebugTextViewHelper
                            // the SimpleExoPlayer type it takes.
                            players = player as SimpleExoPlayer?
                            startDebugView(players)
                            // Logs the buffer fill once a second for 10 s. It is cancelled when
                            // the player becomes ready or ends, on Back, and on a tap that reopens
                            // the panels.
                            countDownpercent = object : CountDownTimer(10000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    Log.d("bufferedPercentage", getBufferedPercentage())
                                }

                                override fun onFinish() {
                                }
                            }
                            countDownpercent?.start()
                        }
                        val body_data = response.body()?.data

                        clickLink_Url = ""

                        //ตรวจสอบ View_allowed
                        if (view_alowed != 1)
                        {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            findViewById<TextView>(R.id.checkCh).setText(getString(R.string.nopackage))
                            findViewById<TextView>(R.id.time).setText("Unknown Program")
                            findViewById<TextView>(R.id.checkCh).beVisible()
                            hideLoading()
                            overlay()
                        } else {

                            // adUrl is assigned only in zapChannel, so here it holds whatever the
                            // last zap left. tvLink, by contrast, is taken from this response's url.
                            if (adUrl == null && tvLink==null) {
                                this@TVP2PPlayerActivity.toast(getString(R.string.error_url))
                                finish()
                            }else {
                                // When an ad is pending, state 1 shows the countdown and plays the
                                // ad. At the ad's end the player listener moves to state 3, which
                                // plays tvLink.
                                if (adUrl != null )
                                {
                                    findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.GONE
                                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    mProgressHandler = Handler()
                                    state = 1
                                    // refreshState runs before startPlayback. addProgressHandler
                                    // only posts its runnable, though, so the first run happens
                                    // after this callback returns and finds the player already
                                    // created.
                                    refreshState()
                                    startPlayback(adUrl)
                                    Log.d("Body++++", body_data.toString())
                                    val data = response.body()!!.data!!.channel
                                    val ch_logo = data!!.channel_icon
                                    val ch_number = data!!.channel_number
                                    val ch_name = data!!.channel_name_en
                                    hideLoading()
                                    findViewById<TextView>(R.id.checkCh).visibility = View.GONE
                                }else {
                                    // adUrl is null in this branch, so toString gives the string
                                    // "null". That is the value playVideo checks before letting
                                    // taps on the video toggle the panels.
                                    playVideo(tvLink, adUrl.toString())
                                    // overlay list
                                    CountDown.cancel()
                                    findViewById<RelativeLayout>(R.id.linearLayout2).beVisible()
                                    Log.d("Body++++", body_data.toString())
                                    val data = response.body()!!.data!!.channel
                                    val ch_logo = data!!.channel_icon
                                    val ch_number = data!!.channel_number
                                    val ch_name = data!!.channel_name_en
                                    hideLoading()
                                    findViewById<TextView>(R.id.checkCh).visibility = View.GONE
                                }

                                //set program tv
                                if (rerun_id != "1"){
                                    updateProgramTv(channel_id)
                                }
                                updateListener()
                            }
                        }
                    }else {
                        // The server's reason, as in zapChannel.
                        val msg = response.body()?.message

                         // Two known message codes map to localised strings. Any other message,
                         // null included, is shown as it is.
                         if (msg == "too_many_active_sessions"){
                             findViewById<TextView>(R.id.texterror).setText(getString(R.string.error_too_many_sessions))
                         }else if (msg == "package_not_allow"){
                             findViewById<TextView>(R.id.texterror).setText(getString(R.string.nopackage))
                         }else{
                             findViewById<TextView>(R.id.texterror).setText(msg)
                         }
                        // The player is not released on this path, so a stream that is already
                        // playing is not stopped here.
                        findViewById<ConstraintLayout>(R.id.view_current_package).beVisible()
                        findViewById<TextView>(R.id.checkCh).beGone()
                        findViewById<RelativeLayout>(R.id.linearLayout2).beGone()
                        hideLoading()
                    }
                }

                // Only prints a line; the loading frame stays up and the request is not retried.
                override fun onFailure(call: Call<TvPlay>, t: Throwable) {
                    println("ไม่สามารถเชื่อมต่อได้")
                }


            })
        }
    }

    /**
     * Applies the current state to the views, so callers set state first. State 3 is reached from
     * the skip button and from the player's STATE_ENDED, and it runs again each time the channel
     * stream ends.
     */
    private fun refreshState() {
        Log.d("playbackState", "$state")
        when (state) {
            // ดำเนิน Block For State นี้ ดูโฆษณา
            1 -> {
                // Shows the ad message and starts the once-a-second countdown that later moves to
                // state 2.
                findViewById<RelativeLayout>(R.id.linearLayout).beVisible()
                findViewById<TextView>(R.id.video_message_view).beVisible()
                findViewById<TextView>(R.id.video_message_view).setText(getString(R.string.playing_ad))
                addProgressHandler()
                findViewById<TextView>(R.id.video_message_view).setFocusable(false)
                adplay=true
            }
            // ดำเนิน Block For State นี้ สถานะข้ามโฆษณา
            2 -> {
                findViewById<RelativeLayout>(R.id.linearLayout).beVisible()
                // Stops the countdown and gives the message focus, so the remote's centre key can
                // press it as a button.
                removeProgressHandler()
                findViewById<TextView>(R.id.video_message_view).setText(getString(R.string.skip_ad))
                findViewById<TextView>(R.id.video_message_view).requestFocus()
                findViewById<TextView>(R.id.video_message_view).setFocusable(true)
                // The click listener is attached only when the shown text equals the literal "Skip
                // Ad". A skip_ad string with different text leaves the message without a listener.
                if (findViewById<TextView>(R.id.video_message_view).text == "Skip Ad") {
                    findViewById<TextView>(R.id.video_message_view).setOnClickListener {
                        state = 3
                        refreshState()
                    }
                }
            }
            // ดำเนิน Block For State เล่น play channel
            3 -> {
                // After an ad, adUrl is the real link rather than "null", so a tap on the video
                // only restarts the 5 s overlay timer. The ad is then done with: later channel
                // changes play no ad until a zap brings one. startPlayback has replaced the timer,
                // so the programme guide and the watch reports are scheduled on it again.
                playVideo(tvLink, adUrl)
                adUrl = null
                if (rerun_id != "1") updateProgramTv(Ch_id)
                updateListener()
                findViewById<TextView>(R.id.video_message_view).beGone()
            }
            // State 4: release the player
            4 -> releasePlayer()
        }
    }
    // ดำเนิน Block เล่น link play
    private fun playVideo(link: String?, adUrl: String?) {
        viewClickLink?.beGone()
        findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
        Log.d("Link++", "$link")
        findViewById<RelativeLayout>(R.id.linearLayout).beGone()
        startPlayback(link)
        overlay()

        val frameExo = findViewById<FrameLayout>(R.id.exo)
        // Each call replaces the previous listener, so the marker from the latest call decides
        // what a tap does.
        frameExo.setOnClickListener {
            CountDown.cancel()
            // Example: exoPlayTvChanel without an ad passes "null". A tap while both panels are
            // hidden then shows them and closes the debug view; a tap while either panel is shown
            // hides them and the list.
            if (adUrl == "null") {
                if (findViewById<RelativeLayout>(R.id.linearLayout2).visibility == View.GONE && findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility == View.GONE) {
                    CountDown.cancel()
                    findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.VISIBLE

                    findViewById<RelativeLayout>(R.id.viewDebug).beGone()
                    countDownpercent?.cancel()
                    overlay()

                } else {
                    findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.frame_listTv).visibility = View.GONE
                }
            }
            // Runs on every tap and restarts the 5 s hide, even right after the panels were
            // hidden.
            overlay()
        }

    }
    // ดำเนิน Block Function สำหรับ การเล่น Channel play
    private fun startPlayback(link: String?) {
        start_time = System.currentTimeMillis() / 1000
        // A cancelled Timer rejects new tasks, so a fresh one replaces it. The catch keeps a
        // failing cancel from stopping playback.
        try {
            timer.cancel()
            timer.purge()
            timer = Timer()
        } catch (e: Exception) {
        }

        viewClickLink?.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(clickLink_Url))
            startActivity(browserIntent)
        }

        Log.d("parsedUrl", link.toString())
        val parsedUrl = Uri.parse(link)
        // Each call builds a new HLS source whose HTTP user agent is derived from the app name.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)))
        val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(parsedUrl))
        Log.d("parsedUrl",mediaSource.toString())
        if (player == null) {
            // Keeps at least 30 s and at most 120 s buffered, and needs 15 s of buffer both to
            // start and to resume after a rebuffer.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(30000, 120000, 15000, 15000)
                .build()
            player = SimpleExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .build()
            findViewById<PlayerView>(R.id.video_view)?.player = player
            findViewById<PlayerView>(R.id.video_view).useController = false
            player!!.playWhenReady = true
            // Immersive sticky mode keeps the system bars hidden, and low profile dims any that
            // show.
            findViewById<PlayerView>(R.id.video_view)!!.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            findViewById<LinearLayout>(R.id.loading_view).beVisible()
            // The listener is added once, with the player, so one stream end restarts it once.
            player!!.addListener(object : Player.Listener {


                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    Log.d("playbackStateIDLE", "$playbackState")

                    // READY resets the retry counter, hides the loading view, shows the video view
                    // that startPlayback hid for a reused player, and starts the 5 s hide.
                    if (playbackState == Player.STATE_BUFFERING) {
                        findViewById<LinearLayout>(R.id.loading_view).beVisible()
                    } else if (playbackState == Player.STATE_READY) {
                        counter = 0
                        findViewById<LinearLayout>(R.id.loading_view).beGone()
                        countDownpercent?.cancel()
                        findViewById<PlayerView>(R.id.video_view).beVisible()
                        overlay()
                    } else if (playbackState == Player.STATE_ENDED) {
                        findViewById<LinearLayout>(R.id.loading_view).beGone()
                        countDownpercent?.cancel()
                        // The end of an ad (state 1 or 2) switches to the channel. The end of the
                        // channel (state 3) replays it, so a live stream that ends is started
                        // again from tvLink.
                        if (state == 1 || state == 2) {
                            state = 3
                            refreshState()
                        } else if (state == 3) {
                            state = 3
                            refreshState()
                        }
                    }
                }
            })
        } else {
            // For a reused player the video view stays hidden until the READY state shows it
            // again.
            findViewById<PlayerView>(R.id.video_view).beInvisible()
        }
        // Starts the new media from its default position.
        player!!.prepare(mediaSource, true, false)
    }

    private fun count() {
                if (counter <= 5 ){
                    // เช็ค ถ้า counter น้อยกว่า 5
                    counter++
                    state = 3
                    refreshState()
                }else {
                    if(errorCh <= 3){
                        Log.d("errorCh", "errorCh = " + errorCh )
                        snackBar = Snackbar.make(findViewById(R.id.contentLayout) , getString(R.string.error_channel) , Snackbar.LENGTH_LONG)

                        snackBar!!.duration = Snackbar.LENGTH_INDEFINITE

                        object : CountDownTimer(10000 , 1000){
                            override fun onTick(millisUntilFinished: Long) {

                            }

                            override fun onFinish() {
                                snackBar!!.setText(getString(R.string.error_connection))
                                snackBar!!.setAction(getString(R.string.retry)){
                                    errorCh = errorCh + 1
                                    refresh()
                                }
                                snackBar!!.view.requestFocus()
                            }

                        }.start()

                        snackBar?.show()

                    }else{
                        snackBar = Snackbar.make(findViewById(R.id.contentLayout) , getString(R.string.error_channel) , Snackbar.LENGTH_LONG)

                        snackBar!!.duration = Snackbar.LENGTH_INDEFINITE

                        object : CountDownTimer(10000 , 1000){
                            override fun onTick(millisUntilFinished: Long) {

                            }

                            override fun onFinish() {
                                snackBar!!.setText(getString(R.string.error_connection))
                                snackBar!!.setAction(getString(R.string.retry)){
                                    refresh()
                                }

                                snackBar!!.setAction("Cancel"){
                                    errorCh = 0
                                    onBackPressed()
                                }
                                snackBar!!.view.requestFocus()
                            }

                        }.start()

                        snackBar?.show()


                    }
                }
        findViewById<LinearLayout>(R.id.loading_view).beGone()
        Log.d("playbackStateCount", "$counter")
    }

    /**
     * Frees the player and detaches it from the view; the next startPlayback builds a new one. The
     * Timer is cancelled only when a task was scheduled, and it stays cancelled until
     * startPlayback replaces it. A second call does nothing, because player is then null.
     */
    private fun releasePlayer() {
        if (player != null) {
            player!!.release()
            player = null
            findViewById<PlayerView>(R.id.video_view)?.player = null
            if (isTimerRunning) {
                timer.cancel()
                timer.purge()
                isTimerRunning = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        var returnValue: Boolean = true


        // onKeyDown stored the press time, so this turns it into the hold time. Example: a key
        // down at 1000 ms and up at 1120 ms gives 120.
        pressedTime = System.currentTimeMillis() - pressedTime;
        Log.d("keycode:", keyCode.toString())
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                if (user_mode != "guest") {
                    // While the ad link area, the debug view or the list is shown, Enter only sets
                    // the ad area's click listener again; the panels are not opened.
                    if (findViewById<FrameLayout>(R.id.view_clicklink).getVisibility() == View.VISIBLE || findViewById<RelativeLayout>(R.id.viewDebug).getVisibility() == View.VISIBLE || findViewById<FrameLayout>(R.id.frame_listTv).getVisibility() == View.VISIBLE) {
                        viewClickLink?.setOnClickListener {
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(clickLink_Url))
                            startActivity(browserIntent)
                        }
                    } else {
                        // No countdown yet while the first channel loads or after a refusal.
                        if (::CountDown.isInitialized) CountDown.cancel()
                        findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.channel_list).requestFocus()
                        overlay()
                    }
                } else {
                    // Guest mode shows only the info bar, with no settings panel, no focus change
                    // and no auto-hide.
                    findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.VISIBLE
                }
            }
            KeyEvent.KEYCODE_0 -> {
                // A zero is ignored as the first digit, so typed numbers never start with 0. After
                // another digit it is appended like the others.
                if (zapDigits != "") pressZapButton("0")
                return returnValue
            }
            KeyEvent.KEYCODE_1 -> {
                pressZapButton("1")
                return returnValue
            }
            KeyEvent.KEYCODE_2 -> {
                pressZapButton("2")
                return returnValue
            }
            KeyEvent.KEYCODE_3 -> {
                pressZapButton("3")
                return returnValue
            }
            KeyEvent.KEYCODE_4 -> {
                pressZapButton("4")
                return returnValue
            }
            KeyEvent.KEYCODE_5 -> {
                pressZapButton("5")
                return returnValue
            }
            KeyEvent.KEYCODE_6 -> {
                pressZapButton("6")
                return returnValue
            }
            KeyEvent.KEYCODE_7 -> {
                pressZapButton("7")
                return returnValue
            }
            KeyEvent.KEYCODE_8 -> {
                pressZapButton("8")
                return returnValue
            }
            KeyEvent.KEYCODE_9 -> {
                pressZapButton("9")
                return returnValue
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                //ปุ่ม Up
                if (findViewById<FrameLayout>(R.id.frame_listTv).getVisibility() == View.INVISIBLE || findViewById<FrameLayout>(R.id.frame_listTv).getVisibility() == View.GONE) {
                    // get view
                    findViewById<FrameLayout>(R.id.frame_listTv).beVisible()
                }
                // Up always opens the list, closes both panels and gives the list its 10 s
                // auto-hide.
                findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
                findViewById<RelativeLayout>(R.id.linearLayout2).beGone()

                if (::CountDown.isInitialized) CountDown.cancel()
                timer()
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                //down
                if (findViewById<FrameLayout>(R.id.frame_listTv).getVisibility() == View.VISIBLE) {
                    CountDown.cancel()
                    timer()
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left and right switch channel only while neither the settings panel nor the list
                // is shown; otherwise they just extend the list's 10 s. With no neighbour id yet,
                // the call sends no request.
                if (findViewById<LinearLayout>(R.id.linearLayout_Setting).getVisibility() != View.VISIBLE && findViewById<FrameLayout>(R.id.frame_listTv).getVisibility() != View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.viewDebug).beGone()
                    prevChannel()
                } else {
                    CountDown.cancel()
                    timer()
                }

            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (findViewById<LinearLayout>(R.id.linearLayout_Setting).getVisibility() != View.VISIBLE && findViewById<FrameLayout>(R.id.frame_listTv).getVisibility() != View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.viewDebug).beGone()
                    nextChannel()
                } else {
                    CountDown.cancel()
                    timer()
                }
            }
            // The media keys switch channel whatever is shown on screen.
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                prevChannel()
            }
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                nextChannel()
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (user_mode != "guest") {
                    if (findViewById<FrameLayout>(R.id.view_clicklink).getVisibility() == View.VISIBLE) {
                        viewClickLink?.setOnClickListener {
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(clickLink_Url))
                            startActivity(browserIntent)
                        }
                    } else {
                        // No countdown yet while the first channel loads or after a refusal.
                        if (::CountDown.isInitialized) CountDown.cancel()
                        findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.channel_list).requestFocus()
                        overlay()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.VISIBLE
                }
            }
            else -> returnValue = super.onKeyUp(keyCode, event)
        }
        return returnValue
    }

    /**
     * Drops key presses less than 250 ms after the last accepted one, and mLastKeyDownTime moves
     * only on accepted presses. Example: for presses at 0, 200 and 300 ms, the one at 200 is
     * dropped and the one at 300 passes. onKeyUp is still called for dropped presses.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {


        val now = System.currentTimeMillis()
        pressedTime = now;
        if (now - mLastKeyDownTime < 250) {
            return true
        }
        val result = super.onKeyDown(keyCode, event)
        mLastKeyDownTime = now
        return result
    }

    /**
     * Long presses are consumed and trigger no action.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    private fun pausePlayer() {
        player?.playWhenReady = false
        player?.playbackState
    }

    private fun startPlayer() {
        player?.playWhenReady = true
        player?.playbackState
    }

    /**
     * Runs a one-second loop on mProgressHandler during the ad. Removing pending callbacks before
     * reposting leaves exactly one runnable queued, and the loop stops once player is null.
     */
    private fun addProgressHandler() {
        mProgressHandler?.post(object : Runnable {
            override fun run() {
                if (player != null) {
                    // Integer division: 10999 ms counts as 10 s. Example: at 4 s the message shows
                    // 6; at 10 s it shows 0; at 11 s the state moves to 2.
                    val second = player!!.currentPosition / 1000
                    if (second > 10) {
                        state  = 2
                        refreshState()
                    } else {
                        findViewById<TextView>(R.id.video_message_view).setText(getString(R.string.playing_video, (10 - second).toString()))

                        mProgressHandler!!.removeCallbacksAndMessages(null)
                        mProgressHandler!!.postDelayed(this, 1000)
                    }
                }
            }
        })
    }

    private fun removeProgressHandler() {
        mProgressHandler?.removeCallbacksAndMessages(null)
    }


    /**
     * Starts the 10 s auto-hide used for the channel list; when it finishes, clearLayout runs. It
     * replaces any running 5 s overlay countdown, because both use CountDown.
     */
    private fun timer() {
        // ดำเนิน Block For State Count Time
            try {
                // On the first call no countdown exists yet; the access error is caught here.
                CountDown.cancel()    // << Clear Timer
            } catch (e: Exception) {
            }

           CountDown = object  : CountDownTimer(10000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    Log.d("Timer_Close", (millisUntilFinished / 1000).toString())
                }

                override fun onFinish() {
                    // View close
                    clearLayout()
            }
        }
        CountDown.start()     // << Run Timer
    }
    // Overlay play
    private fun overlay() {
        try {
            CountDown.cancel()    // << Clear Timer
        }catch (e: Exception) {
        }

        CountDown = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("Timer_CloseOverlay", (millisUntilFinished / 1000).toString())
            }

            override fun onFinish() {
                clearLayoutPlay()
            }
        }
        CountDown.start()

    }


    /**
     * Hides only the two panels and the list; the date pager and the rerun list keep their
     * visibility.
     */
    private fun clearLayoutPlay() {
        findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.GONE
        findViewById<FrameLayout>(R.id.frame_listTv).beGone()
    }
    /**
     * Besides the panels and the list, also closes the date pager and the rerun list and resets
     * listId.
     */
    private fun clearLayout() {
        findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.GONE
        findViewById<FrameLayout>(R.id.frame_listTv).beGone()
        view_pageDate?.beGone()
        recyrerun?.beGone()
        listId = "0"
        CountDown.cancel()
    }

    /**
     * showLoading and hideLoading swap contentLayout and the loading frame, so exactly one of the
     * two is visible after either call.
     */
    private fun showLoading() {
        findViewById<LinearLayout>(R.id.contentLayout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.load).beVisible()
    }

    fun hideLoading() {
        findViewById<FrameLayout>(R.id.load).visibility = View.GONE
        findViewById<LinearLayout>(R.id.contentLayout).beVisible()
    }

    /**
     * Requests the guide at once and then every 300000 ms (5 min) on the Timer's thread.
     * programTvChanel only enqueues the request, so the text view is set in the Retrofit callback.
     * Each call adds a task, and the new Timer made by startPlayback drops the old tasks.
     */
    private fun updateProgramTv(channel_id: String?) {
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                programTvChanel( channel_id)
            }


        }, 0, 300000)
        isTimerRunning = true
    }

    /**
     * Sends a watch report at once and then every 30000 ms, so the first report carries a duration
     * of about 0.
     */
    private fun updateListener() {
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                callListener()
            }
        }, 0, 30000)
        isTimerRunning = true
    }

    @SuppressLint("LongLogTag")
    private fun callListener() {
        // Example: start_time 1000 and a current time of 1030 give dur 30. startPlayback resets
        // start_time, so the time spent on an ad and on the channel after it are counted
        // separately.
        val dur = (System.currentTimeMillis() / 1000 - start_time).toInt()

        // Sends the fixed type "live", the session, Ch_id in two places, the start second, the
        // watched seconds and 0L.
        PlayerApi.PlayerCallApi.player_api.exo_listener("live",session, Ch_id, Ch_id, start_time.toInt(), dur, 0L).enqueue(listenerCallback(dur))
    }

    // Callback for the listener report; dur is the watched duration in seconds
    private fun <T> listenerCallback(dur: Int): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            Log.d("callListener", "duration = $dur")
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            Log.e("callListener", "Error" + t.message)
        }
    }

    /**
     * Sends a favourite toggle for the channel. The data value "added" switches the icon to
     * ic_favorite2; any other value switches it to ic_favorite. A refused request or a network
     * failure is shown as a toast.
     */
    private fun favorite(section_id: String?, channel_id: String?) {
        FavoritApi.Faverite.fav_api.exo_fav(section_id, channel_id).enqueue(object : Callback<favorite>  {

            @SuppressLint("ResourceType")
            override fun onResponse(call: Call<favorite>, response: Response<favorite>) {
                val response_msg = response.body()?.status
                val fav_msg = response.body()?.data
                val imgfav = findViewById<ImageView>(R.id.favorit_icon)
                if (response.isSuccessful && response_msg == "success") {
                    if (fav_msg == "added") {
                        imgfav.setImageResource(R.drawable.ic_favorite2_black_24dp)
                        Toast.makeText(this@TVP2PPlayerActivity, " $fav_msg Favorite Success ", Toast.LENGTH_SHORT).show()
                    } else {
                        imgfav.setImageResource(R.drawable.ic_favorite_black_24dp)
                        Toast.makeText(this@TVP2PPlayerActivity, " $fav_msg Favorite", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@TVP2PPlayerActivity, response_msg.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<favorite>, t: Throwable) {
                Toast.makeText(this@TVP2PPlayerActivity, t.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Saves the resolution under "res" in the "resolution" file. commit writes it before
     * returning, so shereRes can read it straight afterwards.
     */
    private fun getresolution(item_res: String?) {
        val editor = this.getSharedPreferences("resolution", Context.MODE_PRIVATE).edit()
        editor.putString("res", item_res)
        editor.commit()
    }

    /**
     * Reads the saved resolution, records today's date as yyyy-MM-dd, saves the category position
     * from the intent and then plays Ch_id. Both onCreate and a resolution choice run it.
     */
    private fun shereRes() {

        // ดึง ค่า DATA ของ Share file preference ของ Update res
        val sharedPreferences = this.getSharedPreferences("resolution", Context.MODE_PRIVATE)
        resolution = sharedPreferences?.getString("res", null)
        val format = SimpleDateFormat("yyyy-MM-dd")
        currentDate = format.format(Date())
        val bundle = intent.extras
        val cat_position = bundle!!.getString("cat_position")
            // Example: "0" through "9" map to their number, while "10", null or any other text
            // maps to 0.
            positionSubcat = when (cat_position) {
                "0" -> 0
                "1" -> 1
                "2" -> 2
                "3" -> 3
                "4" -> 4
                "5" -> 5
                "6" -> 6
                "7" -> 7
                "8" -> 8
                "9" -> 9
                else -> 0
            }
            // check cat
            if (positionSubcat == null)
            {
                val sharedPreferences_c = this.getSharedPreferences("category_file", Context.MODE_PRIVATE)
                 positionSubcat2 = sharedPreferences_c.getInt("cat_id",0)
                positionSubcat = positionSubcat2
            }else {
                //save category
                val editor_c = this.getSharedPreferences("category_file", Context.MODE_PRIVATE).edit()
                // The position is stored as cat_id in category_file.
                editor_c.putInt("cat_id", positionSubcat!!)
                editor_c.commit()
            }

            // Start time and duration 0 request the live stream.
            exoPlayTvChanel(session, Ch_id, resolution, 0,0)


    }

    private fun programTvChanel(channel_id: String?) {
        PlayerApi.PlayerCallApi.player_api.tv_nowplay(channel_id).enqueue(object : Callback<TvNowPlay> {
            override fun onResponse(call: Call<TvNowPlay>, response: Response<TvNowPlay>) {
                // Only the first program is shown. Without a body or programs (an HTTP error, an
                // empty list) the guide keeps its text.
                val programs = response.body()?.data?.programs
                if (programs.isNullOrEmpty()) return
                val program_name = programs[0].title
                val start = programs[0].start_time
                val stop = programs[0].end_time
                if (start != null){
                    // Example: start "20:00", end "21:00" and title "News" give "20:00 - 21:00 :
                    // News". With no start time only the title is shown, and "null" is shown if
                    // the title is also missing.
                    findViewById<TextView>(R.id.time).setText("$start - $stop : $program_name")
                }else {
                    findViewById<TextView>(R.id.time).setText(program_name.toString())
                }

                Log.d("callListener", "set program")
            }

            override fun onFailure(call: Call<TvNowPlay>, t: Throwable) {
                Log.e("++ErrorConnectApi++", "Error" + t.message)
            }
        })
    }

    /**
     * A first press closes every open panel and stops the debug countdown. Only when none is
     * visible does the default handler finish the activity.
     */
    override fun onBackPressed() {

        if (findViewById<RelativeLayout>(R.id.linearLayout2).getVisibility() == View.VISIBLE || findViewById<LinearLayout>(R.id.linearLayout_Setting).getVisibility() == View.VISIBLE || findViewById<RelativeLayout>(R.id.viewDebug).getVisibility() == View.VISIBLE || findViewById<FrameLayout>(R.id.frame_listTv).getVisibility() == View.VISIBLE) {
            // close the open views
            findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.viewDebug).beGone()
            findViewById<FrameLayout>(R.id.frame_listTv).beGone()
            try {
                // The !! throws when the report countdown was never started; the catch swallows
                // that.
                countDownpercent!!.cancel()
            }catch (e: Exception) {
            }

        } else {
            super.onBackPressed()
        }
        if (findViewById<FrameLayout>(R.id.frame_listTv).getVisibility() == View.INVISIBLE) {
            findViewById<FrameLayout>(R.id.frame_listTv).visibility = View.GONE
        }
        // The channel index is reset on every press, whichever branch ran.
        positionlist = 0

    }

    /**
     * Implemented in the native library loaded by the companion object; decrypt uses the returned
     * string as key material.
     */
    external fun getNativeKey1(): String
    /**
     * Expects Base64 text holding an 8-byte IV followed by Blowfish CBC ciphertext with PKCS5
     * padding. The key is the UTF-8 bytes of the native string, and the plaintext is stored in
     * tvLink as UTF-8 text. Errors from Base64 or from the cipher are not caught here, so they
     * leave zapChannel's callback.
     */
    private fun decrypt(data: String?) {

        val decoded = Base64.decode(data, Base64.DEFAULT)
        val cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding")
        val byte1 = getNativeKey1()
        // Blowfish has an 8-byte block, so the IV takes the first 8 bytes and the rest is
        // ciphertext.
        val iv = Arrays.copyOfRange(decoded, 0, 8)
        val toDecrypt = Arrays.copyOfRange(decoded, 8, decoded.size)
        key = SecretKeySpec(byte1.toByteArray(Charset.forName("UTF-8")), ALGORITHM)
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
        val base64str = cipher.doFinal(toDecrypt)
        val base64str_decode = Base64.encodeToString(base64str, Base64.NO_WRAP)
        val base64str_d = Base64.decode(base64str_decode, Base64.DEFAULT)
        tvLink = String(base64str_d, Charsets.UTF_8)
    }

    /**
     * Replays the current channel at the saved resolution, with start and duration 0.
     */
    private fun refresh() {
        exoPlayTvChanel(this.session, this.Ch_id, this.resolution, 0, 0)
    }

    /**
     * Plays the neighbour id from the last response. Before any success it is null, and
     * exoPlayTvChanel then sends nothing.
     */
    private fun nextChannel() {
        Log.d("channn", "click = " + positionlist)
        exoPlayTvChanel(this.session, this.nextChId, this.resolution, 0, 0)
        Log.d("channn", "click = " + this.nextChId)
    }

    private fun prevChannel() {
        exoPlayTvChanel(this.session, this.prevChId, this.resolution, 0, 0)
    }

    /**
     * Hides the typed digits 5 s after the latest one. Each call stores a new token, so the
     * delayed hides from earlier digits find a different token and do nothing.
     */
    fun blinkAlert(){
        // nextInt(9900) yields 0 to 9899, so the token ranges from 99 to 9998.
        val randnum = Random().nextInt(9900) + 99
        currblinkid = randnum
        val handler = Handler()
        handler.postDelayed(
                {
                    if (currblinkid == randnum){
                        textAlert!!.beGone()
                    }
                },
                5000
        ) // millis
    }

    /**
     * Stores the chosen resolution, channel and name, then saves the resolution. shereRes then
     * replays the channel, reading cat_position again from the launching intent.
     */
    override fun onItemClickListener(channel_id: String?, resolution: String?, channel_name: String?) {
        this.res = resolution
        this.Ch_id = channel_id
        this.name = channel_name
        getresolution(resolution)
        shereRes()
    }

    /**
     * Plays the chosen channel at the saved resolution. Ch_id is set before any response arrives,
     * so refresh and the reports use it even if the request is refused.
     */
    override fun onItemClickListener(channel_id: String?, channel_name: String?, user_mode: String?, cat_position: String?) {
        this.Ch_id = channel_id
        exoPlayTvChanel(this.session, channel_id, this.resolution, 0, 0)
    }


    /**
     * Builds a readable player status; it needs a live player, because player!! throws after
     * releasePlayer.
     */
    private fun getPlayerStateString(): String {
        var text = "playWhenReady : " + player!!.getPlayWhenReady() + "\nplaybackState : "
        text += when (player!!.getPlaybackState()) {
            Player.STATE_BUFFERING -> "buffering"
            Player.STATE_READY -> "ready"
            Player.STATE_ENDED -> "ended"
            Player.STATE_IDLE -> "idle"
            else -> "unknown"
        }
        return text
    }

    /**
     * Example: 45 percent buffered and 12340 ms of buffered media give "45% (12s)".
     */
    internal fun getBufferedPercentage(): String {
        val bufferedPercentage = player!!.getBufferedPercentage()
        val bufferedDuration = (player!!.getTotalBufferedDuration() / 1000).toInt()
        Log.d("totalBufferedDuration", (player!!.getTotalBufferedDuration() / 1000).toString())

        return "$bufferedPercentage% (${bufferedDuration}s)"
    }

    /**
     * Creates a new helper on every call; the helper updates debugString from the player's own
     * state.
     */
    fun startDebugView(player: SimpleExoPlayer?) {
        val debugTextView = findViewById<TextView>(R.id.debugString)
        DebugTextViewHelper(player!!, debugTextView).start()
    }

    /**
     * A fifth digit is ignored while four are pending. Each accepted digit shows the buffer and
     * restarts both the 5 s hide and the 2 s send.
     */
    private fun pressZapButton (buttonCode: String) {
        if (zapDigits.length < 4) {
            zapDigits = zapDigits + buttonCode
            textAlert!!.beVisible()
            textAlert!!.setText(zapDigits)
            blinkAlert()
            goZapping()
        }
    }

    /**
     * Sends the buffer after 2 s without a new digit. Example: 1 and then 2 within 2 s; the task
     * from the 1 finds the token changed, and the task from the 2 sends "12".
     */
    private fun goZapping() {
        ispreparingzap = true;
        val randnum = Random().nextInt(9900) + 99
        zapperassid = randnum
        val handler = Handler()
        handler.postDelayed(
                {
                    // If zapperassid have not been changed..
                    if (zapperassid == randnum) {
                        // Entries of up to four digits are sent. The buffer is cleared once the
                        // wait ends. The typed digits go to exo_cat2 as the channel id.
                        if (zapDigits.length <= 4){

                            zapChannel(session, zapDigits, resolution)
                        }
                        zapDigits =""
                    }
                },
                1000*2
        ) // millis
    }

    @SuppressLint("LongLogTag")
    private fun zapChannel(section_id: String?, channel_id: String?, channel_reso: String?) {
        Log.d("checkch", channel_id.toString())
        findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
        findViewById<ConstraintLayout>(R.id.view_current_package).beGone()
        // ยิง Api play ไป.
        if (channel_id != null) {
            showLoading()
            PlayerApi.PlayerCallApi.player_api.exo_cat2(section_id,channel_id, channel_reso ).enqueue(object : Callback<TvVod> {
                override fun onResponse(call: Call<TvVod>, response: Response<TvVod>) {
                    // ตรวจสอบ ว่า สถานะ ของคำสั่งฺ
                    if (response.isSuccessful && response.body()?.status == "success") {
                        val data = response.body()?.data
                        val preroll = data?.pre_roll

                        // แปลง Response Stamp ไป เป็น ตัวแปลรับค่า
                        val body = response.body()
                        val view_alowed = body?.data?.channel?.view_allowed

                        // Each response replaces both values, with null when they are absent, so a
                        // response without a pre-roll clears any pending ad.
                        tvLink_crypt = data?.link_crypt
                        adUrl = preroll?.vid_link
                          // ตรวจสอบ Status ของ Is Favorite
                        val is_fav = response.body()?.data?.channel?.is_favorite
                        val channel_icon = data?.channel?.channel_icon
                        val selected_resolution = data?.channel?.selected_resolution
                        val channel_resolutions = data?.channel?.channel_resolutions
                        nextChId = data?.channel?.channel_id_next
                        prevChId = data?.channel?.channel_id_prev
                        namech = data?.channel?.channel_name_en
                        position = data?.channel?.category_index
                        positionlist = data?.channel?.channel_index
                        Log.d("channn", "click = " + positionlist.toString() + " ")
                        findViewById<TextView>(R.id.text2).setText(namech)
                        val channelid = data?.channel?.channel_id
                        Ch_id = channelid
                          // A missing encrypted link clears tvLink, so the previous channel's link
                          // cannot play under this channel's info.
                          if (tvLink_crypt != null)
                          {
                              decrypt(tvLink_crypt)
                          }else {
                              tvLink = null
                          }
                        Glide.with(this@TVP2PPlayerActivity)
                            .load(channel_icon)
                            .into(findViewById(R.id.imgch))
                        // Set Favorite icon same api
                        val imgfav = findViewById<ImageView>(R.id.favorit_icon)
                        if (is_fav == 0) {
                            imgfav.setImageResource(R.drawable.ic_favorite_black_24dp)
                        } else {
                            imgfav.setImageResource(R.drawable.ic_favorite2_black_24dp)
                        }
                        // set event
                        // กดถูก list tv
                        val buttonlist = findViewById<ImageView>(R.id.channel_list)
                        buttonlist.setOnClickListener {
                            CountDown.cancel()
                            recyrerun?.beGone()
                            findViewById<RelativeLayout>(R.id.linearLayout2).beGone()
                            findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
                            findViewById<FrameLayout>(R.id.frame_listTv).beVisible()
                            timer()
                        }

                        val button_s = findViewById<ImageView>(R.id.setting)
                        button_s.setOnClickListener {
                            findViewById<RelativeLayout>(R.id.linearLayout2).beGone()
                            findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
                            FragmentSettingTv.newInstance(session, channel_id, selected_resolution, channel_resolutions,namech)
                                .show(supportFragmentManager, "popup_info")
                        }
                        val button_report = findViewById<ImageView>(R.id.btn_report)
                        button_report.setOnClickListener {
                            CountDown.cancel()
                            findViewById<LinearLayout>(R.id.linearLayout_Setting).beGone()
                            findViewById<RelativeLayout>(R.id.viewDebug).beVisible()
                            getPlayerStateString()
                            players = player as SimpleExoPlayer?
                            startDebugView(players)
                            countDownpercent = object : CountDownTimer(10000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    Log.d("bufferedPercentage", getBufferedPercentage())
                                }

                                override fun onFinish() {
                                }
                            }
                            countDownpercent?.start()
                        }

                        clickLink_Url = preroll?.click_link

                        //ตรวจสอบ View_allowed
                        if (view_alowed != 1)
                        {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            findViewById<TextView>(R.id.checkCh).setText(getString(R.string.nopackage))
                            findViewById<TextView>(R.id.time).setText("Unknown Program")
                            findViewById<TextView>(R.id.checkCh).beVisible()
                            hideLoading()
                            overlay()
                        }else {

                            // This checks the encrypted link rather than tvLink, which decrypt has
                            // already set by this point.
                            if (adUrl == null && tvLink_crypt==null) {
                                this@TVP2PPlayerActivity.toast(getString(R.string.error_url))
                                finish()
                            }else {
                                if (adUrl != null )
                                {
                                    findViewById<RelativeLayout>(R.id.linearLayout2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.linearLayout_Setting).visibility = View.GONE
                                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    mProgressHandler = Handler()
                                    state = 1
                                    refreshState()
                                    startPlayback(adUrl)
                                    Log.d("Body++++", data.toString())
                                    val data = response.body()!!.data!!.channel
                                    val ch_logo = data!!.channel_icon
                                    val ch_number = data!!.channel_number
                                    val ch_name = data!!.channel_name_en
                                    hideLoading()
                                    findViewById<TextView>(R.id.checkCh).visibility = View.GONE
                                }else {
                                    // As in exoPlayTvChanel, a null adUrl passes the string
                                    // "null", so taps on the video toggle the panels.
                                    playVideo(tvLink, adUrl.toString())
                                    // overlay list
                                    CountDown.cancel()
                                    findViewById<RelativeLayout>(R.id.linearLayout2).beVisible()
                                    Log.d("Body++++", data.toString())
                                    val data = response.body()!!.data!!.channel
                                    val ch_logo = data!!.channel_icon
                                    val ch_number = data!!.channel_number
                                    val ch_name = data!!.channel_name_en
                                    hideLoading()
                                    findViewById<TextView>(R.id.checkCh).visibility = View.GONE
                                }

                                //set program tv
                                if (rerun_id != "1"){
                                    // The guide uses the server's channel id, not the typed
                                    // digits.
                                    updateProgramTv(channelid)
                                }
                                updateListener()
                            }
                        }
                    }else {
                        val msg = response.body()?.message
                        // Releasing stops the old stream and cancels its tasks before the refusal
                        // message is shown.
                        releasePlayer()
                         if (msg == "too_many_active_sessions"){
                             findViewById<TextView>(R.id.texterror).setText(getString(R.string.error_too_many_sessions))
                         }else if (msg == "package_not_allow"){
                             findViewById<TextView>(R.id.texterror).setText(getString(R.string.nopackage))
                         }else{
                             findViewById<TextView>(R.id.texterror).setText(msg)
                         }
                        findViewById<ConstraintLayout>(R.id.view_current_package).beVisible()
                        findViewById<TextView>(R.id.checkCh).beGone()
                        findViewById<RelativeLayout>(R.id.linearLayout2).beGone()
                        hideLoading()
                    }
                }

                // Only prints a line; the loading frame stays up and the request is not retried.
                override fun onFailure(call: Call<TvVod>, t: Throwable) {
                    println("ไม่สามารถเชื่อมต่อได้")
                }


            })
        }
    }
    companion object {

        /**
         * Runs when the class is first initialised and loads libkeys, which must happen before
         * getNativeKey1 is called.
         */
        init {
            System.loadLibrary("keys")
        }

        /**
         * Algorithm name given to the key spec in decrypt; the cipher itself comes from the
         * transformation string passed to getInstance.
         */
        private const val ALGORITHM = "AES"
    }

}
