/*
 * Plays one movie or series episode full screen with ExoPlayer from an HLS stream that the
 * playback API supplies for the link in the intent. onCreate reads the session id and the 5.1
 * preference, then initDataSet calls initializeCallApiPayBack. Its response fills the titles and
 * poster, the companion option lists and selections, the next-episode hash and the resume point,
 * and then initializePlayer runs. PlaybackStateListener reacts to the player: on READY it re-reads
 * the tracks and restarts the 30-second position report, and on ENDED it either counts down to the
 * next episode or closes the screen. A change made in a setting fragment comes back through
 * onItemClickListener, which reports the position, releases the player and repeats the API call,
 * with lastposition carrying the resume point across.
 */
package com.elbedex.tv.leanback.ui.player.vod

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.ilnterface.OnSettingPlayerListener
import com.elbedex.tv.leanback.model.DataPlayer
import com.elbedex.tv.leanback.model.SubtitleMore
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.report
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.player.fragment.FragmentSettingLag
import com.elbedex.tv.leanback.ui.player.fragment.FragmentSettingRes
import com.elbedex.tv.leanback.ui.player.fragment.FragmentSettingSub
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayerActivity : AppCompatActivity(), OnSettingPlayerListener {

    /**
     * Null before the first API response and after killPlayer; every handler checks for null or
     * uses !! only where initializePlayer has just built it.
     */
    var exoPlayer: SimpleExoPlayer? = null
    /**
     * Taken from TITLE_TYPE_KEY. "series" turns on the next-episode buttons and the end-of-episode
     * overlay; the end-of-playback handling also accepts "episode", "xxx" and "movie".
     */
    var type: String? = null
    var click: String? = null
    /**
     * The countdown that the key handlers, onBackPressed and the replay button cancel when it is
     * non-null.
     */
    private var countDown: CountDownTimer? = null
    /**
     * Assigned only in timer(). Every cancel() is guarded by isTimerRunning, which timer() sets
     * after assigning, so the lateinit is never read unset.
     */
    private lateinit var countDowns: CountDownTimer
    /**
     * Episode number of the next episode, taken from the API response and shown as "Play Episode
     * N" on the end overlay.
     */
    private var txt_NextEp: Int? = null
    /**
     * Runs the 30-second report loop. initializePlayer replaces it after clearing the old one, so
     * each player has its own loop.
     */
    private var mProgressHandler: Handler? = null
    private var nProgressHandler: Handler? = null
    /**
     * Resume point in seconds. 0 means "use the server's last_position". The setting buttons store
     * the current position here before a fragment opens, so the reload that follows resumes at
     * that point.
     */
    private var lastposition: Int? = 0
    var getLastPosition: Int? = null
    /**
     * 1 or 0 from the "use_5.1" preference, which defaults to on. It is sent with every playback
     * API call.
     */
    private var allowSurround: Int? = 0
    private var url: String? = null
    /**
     * Session id from KEY_FILESHARE; if the key is missing, toString() turns the null into the
     * text "null".
     */
    private var session: String = ""
    private var title_id: String? = ""
    private var content_id: String? = ""
    private var content_NextEp: String? = null
    /**
     * Small state code read by refreshState: 3 logs the position and 4 releases the player. The
     * movie-end branch moves 1 or 2 to 3.
     */
    private var state = 1
    /**
     * Position in whole seconds as of the last callListener run, so the report dialog sends a
     * value up to 30 s old.
     */
    private var positionPlayer = 0
    /**
     * Created with the activity on the main thread; the progress-ring thread posts its view
     * updates through it.
     */
    private val handler = Handler()
    /**
     * Progress-ring value, stepped by 1 up to 100 on the end-of-episode overlay.
     */
    var pStatus = 0
    /**
     * A new instance is built in each initializePlayer, so track overrides made through the
     * dialogs do not survive a reload.
     */
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * HLS source without subtitles. It is kept so setSubtitle can merge a subtitle onto it and
     * disableSubtitles can go back to it.
     */
    private var mainMediaSource: MediaSource? = null
    /**
     * Set once timer() has run and never cleared here; it only guards calls to
     * countDowns.cancel().
     */
    private var isTimerRunning = false
    /**
     * When true, centre and enter show the Change_Ep overlay instead of the player controls.
     */
    private var isTimerWait = false
    private var isPaused = false

    /**
     * Static, so these values outlive the instance that a next-episode start finishes, and the
     * next instance sends the same selections. sel_Res starts as "auto" and the audio and subtitle
     * choices start from MenuActivity; each API response then replaces them.
     */
    companion object {
        /**
         * Epoch seconds, computed once when the companion is first touched, not at each playback;
         * callListener sends it as an Int.
         */
        var startTime: Long = System.currentTimeMillis().div(1000)
        var full_res:List<String>?= null
        var full_lang:List<String>?= null
        var full_sub:List<String>?= null
        var subsJsonObject:Map<String,SubtitleMore>?=null
        var sel_Res:String? = "auto"
        var sel_Lang:String? = MenuActivity.audio
        var sel_Sub:String? = MenuActivity.subtitle
        var selected_language:String? = ""
        var selected_sub:String? = ""
        /**
         * Splits only on a comma followed by a space. For example "1080p, 720p" gives ["1080p",
         * "720p"], while "1080p,720p" stays one element, so the size > 1 checks treat it as a
         * single option.
         */
        fun splitText(strBefore:String):List<String>{
            return strBefore
                .split(", ")
        }
    }
    private val viewModel: PlayerViewModel by lazy { PlayerViewModel() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_player)

        if (isTimerRunning) { countDowns.cancel() }
        // The session id comes from the private preference file written elsewhere under
        // KEY_SESSIONID.
        val getSession = getSharedPreferences(KEY_FILESHARE, MODE_PRIVATE)
        this.session = getSession?.getString(KEY_SESSIONID,null).toString()
        // The 5.1 flag defaults to true when the preference has never been saved.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_5.1", true)){
            allowSurround = 1
            com.google.android.exoplayer2.util.Log.d("5.1", "Pref ON")
        }else{
            allowSurround = 0
            com.google.android.exoplayer2.util.Log.d("5.1", "Pref OFF")
        }
        initDataSet()
    }

    private fun initDataSet() {
        type = intent.getStringExtra("TITLE_TYPE_KEY")
        click = intent.getStringExtra("CLICK_FROM")
        // No player exists yet at this point, so this always gives 0. The response handler then
        // takes the server's last_position as the start point.
        lastposition = ((exoPlayer?.currentPosition ?: 0) / 1000).toInt()
        if(type == "series"){
            var btn_next = findViewById<AppCompatButton>(R.id.btn_next)
            btn_next.beVisible()

            // Both branches make the same API call with the intent link; only the error text
            // differs.
            if (click == "Episodes") {

                getLink = intent.getStringExtra("URI_LINK_KEY")
                getLink?.let { it ->
                    initializeCallApiPayBack(session, sel_Res, sel_Lang, sel_Sub, allowSurround,it)
                } ?: run {
                    Utils().showToast(this,"Not Found VideoLink episodes!: Please contact staff")
                    finish()
                    // The return skips the button wiring below, since the screen is already
                    // closing.
                    return
                }
            } else {
                getLink = intent.getStringExtra("URI_LINK_KEY")
                getLink?.let { it ->
                    initializeCallApiPayBack(session, sel_Res, sel_Lang, sel_Sub, allowSurround,it)
                } ?: run {
                    Utils().showToast(this,"Not Found VideoLink movie!: Please contact staff")
                    finish()
                    return
                }
            }
            // Replays from the URL already fetched, without a new API call, so url must have been
            // set by a successful response first.
            findViewById<ImageButton>(R.id.icon_replay).setOnClickListener {
                countDown?.cancel()
                killPlayer()
                // A replay starts at the beginning, not at the resume point the episode began at.
                lastposition = 0
                initializePlayer(this.url!!)
                findViewById<LinearLayout>(R.id.Change_Ep).beGone()
            }

            // The next-episode controls here and below all do the same thing: start a fresh
            // PlayerActivity with the next episode's hash and type "series", then finish this one.
            // The new instance repeats the whole API-and-player setup.
            findViewById<ImageButton>(R.id.icon_next).setOnClickListener {
                if (this.content_NextEp.isNullOrEmpty()) {
                    toast("Not Found VideoLinknextep3!: Please contact staff")
                    finish()
                } else {
                    val intent = Intent(this, PlayerActivity::class.java)
                    intent.putExtra("URI_LINK_KEY", this.content_NextEp)
                    intent.putExtra("TITLE_TYPE_KEY", "series")
                    getIntent().putExtra("CLICK_FROM", click)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent)
                    finish()
                }
            }

            findViewById<TextView>(R.id.nextEp).setOnClickListener {
                if (this.content_NextEp.isNullOrEmpty()) {
                    toast("Not Found VideoLink nextep!: Please contact staff")
                    finish()
                } else {
                    val intent = Intent(this, PlayerActivity::class.java)
                    intent.putExtra("URI_LINK_KEY", this.content_NextEp)
                    intent.putExtra("TITLE_TYPE_KEY", "series")
                    getIntent().putExtra("CLICK_FROM", click)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent)
                    finish()
                }
            }
            findViewById<AppCompatButton>(R.id.btn_next).setOnClickListener {
                if (this.content_NextEp.isNullOrEmpty()) {
                    toast("Not Found VideoLink nextep2!: Please contact staff")
                    finish()
                } else {
                    val intent = Intent(this, PlayerActivity::class.java)
                    intent.putExtra("URI_LINK_KEY", this.content_NextEp)
                    intent.putExtra("TITLE_TYPE_KEY", "series")
                    getIntent().putExtra("CLICK_FROM", click)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent)
                    finish()
                }
            }
        }else{
            // For movies and other types the next button is hidden and only the playback call is
            // made.
            var btn_next = findViewById<AppCompatButton>(R.id.btn_next)
            btn_next.beGone()
            getLink = intent.getStringExtra("URI_LINK_KEY")
            getLink?.let { it->
                initializeCallApiPayBack(session, sel_Res, sel_Lang, sel_Sub, allowSurround,it)
            } ?: run {
                Utils().showToast(this,"Not Found VideoLink from extras!: Please contact staff")
                finish()
            }
        }

    }


    // Calls the playback API and starts the player with the returned stream
    private fun initializeCallApiPayBack(
        sessionId: String,
        selRes: String?,
        selLang: String?,
        selSub: String?,
        allowSurround: Int?,
        link: String
    ){
        // Retrofit enqueue runs the request in the background and delivers both callbacks on the
        // main thread, so the views can be touched directly.
        PlayerApi.PlayerCallApi.player_api.playerContent(sessionId,link,selRes,selLang,selSub,allowSurround).enqueue(object : Callback<DataPlayer>{
            override fun onFailure(call: Call<DataPlayer>, t: Throwable) {
                t.message?.let {
                    com.google.android.exoplayer2.util.Log.e("API Init", it)
                }
                Utils().showToast(this@PlayerActivity, "Cannot start playback! Do you have a package?")
                // Leaving through onBackPressed closes the screen only when the controls and the
                // Change_Ep overlay are not showing.
                onBackPressed()
            }

            override fun onResponse(call: Call<DataPlayer>, response: Response<DataPlayer>) {
                // Playback goes ahead only on an HTTP success whose body status is exactly "ok";
                // anything else takes the else branch at the end.
                if(response.isSuccessful && response.body()?.status == "ok"){
                    val data = response.body()!!.data
                    findViewById<TextView>(R.id.txt_nameVod).text = data.title.title_name_en
                    title_id = data.title.title_id
                    content_id = data.playback.content_id.toString()
                    Picasso.with(this@PlayerActivity).load(data.title.poster)
                        .error(R.drawable.placeholder_poster).into(
                        findViewById<ImageView>(
                            R.id.imagePosterPlayer
                        )
                    )
                    url = data.playback.url_direct_secure
                    com.google.android.exoplayer2.util.Log.d("Play URL", url.toString())
                    when (type){
                        "series"->{
                            // A next-episode number above 0 means there is a following episode.
                            // Otherwise content_NextEp stays null, so the end of playback shows
                            // "No more episodes!" and closes.
                            if (data.playback.nextepisode.content_episode>0) {
                                content_NextEp = data.playback.nextepisode.content_hash
                                txt_NextEp = data.playback.nextepisode.content_episode
                            }else{
                                var btn_next = findViewById<AppCompatButton>(R.id.btn_next)
                                btn_next.beGone()
                            }
                            findViewById<TextView>(R.id.txt_subnameVod).setText(
                                "S"+ data.content.content_season+" E"+ data.content.content_episode +": "+data.content.content_name
                            )
                            findViewById<TextView>(R.id.txt_descVod).text = data.content.content_desc

                        }else->{
                            findViewById<TextView>(R.id.txt_subnameVod).beGone()
                            findViewById<TextView>(R.id.txt_descVod).text = data.title.synopsis_en
                        }
                    }

                    // Only a zero start point is replaced. For example, a fresh start with
                    // last_position 754 seeks to 754 s, but after a setting change that saved 312,
                    // the 312 is kept.
                    if (lastposition!=null && lastposition==0){
                        this@PlayerActivity.lastposition = data.playback.last_position
                    }

                    // The full option lists decide which setting buttons settingOptionPlayer
                    // shows.
                    full_res = splitText(data.playback.resolutions)
                    full_lang = splitText(data.playback.languages_full)
                    full_sub = splitText(data.playback.subtitles_full)

                    // The server's resolved selections replace the ones that were sent, and they
                    // are shown on the buttons after the player starts.
                    sel_Res = data.playback.selected_res
                    sel_Lang = data.playback.selected_language_full
                    sel_Sub = data.playback.selected_sub_full

                    // Map of external subtitles whose keys initializePlayer matches against
                    // selected_sub; selected_language feeds the preferred audio language.
                    subsJsonObject = data.playback.subtitles_external
                    selected_language = data.playback.selected_language
                    selected_sub = data.playback.selected_sub
                    // Wires the setting buttons before playback starts; getMultipleTrackInfo
                    // rewires them once the real tracks are known.
                    settingOptionPlayer()

                    initializePlayer(url!!)

                    findViewById<Button>(R.id.btn_settingSub).text = sel_Sub
                    findViewById<AppCompatButton>(R.id.btn_settingLang).text = sel_Lang

                }else{
                    toast("Cannot start playback!")
                    onBackPressed()
                }
            }

        })
    }

    private fun initializePlayer(uri: String) {

        // lastposition is in seconds and is multiplied by 1000 for the seek below.
        val pos: Long = lastposition!!.toLong()
        // The previous player's report loop goes with its handler.
        mProgressHandler?.removeCallbacksAndMessages(null)
        mProgressHandler = Handler()

        trackSelector = DefaultTrackSelector(this)

        // The response's language is used as the preferred audio language only until the user has
        // picked an audio track by hand in this instance.
        if (!selected_language.isNullOrEmpty() && !audioSetManually) {
            val builder = trackSelector!!.buildUponParameters()
            builder.setPreferredAudioLanguage(selected_language) // Set the preferred language here
            trackSelector!!.setParameters(builder)
        }
        exoPlayer = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector!!)
            .build()
        exoPlayer!!.addListener(object : Player.Listener {})
        findViewById<PlayerView>(R.id.video_view).setUseController(true)
        com.google.android.exoplayer2.util.Log.d("uriLink", uri)
        findViewById<PlayerView>(R.id.video_view).setPlayer(exoPlayer)
        // The main source is always HLS, built by buildMediaSource.
        mainMediaSource = buildMediaSource(uri)

        com.google.android.exoplayer2.util.Log.d("SubCount", subsJsonObject?.size.toString())
        // An external subtitle is merged only when the map has more than one entry and
        // selected_sub names one of its keys. For example, with keys "en" and "th" and
        // selected_sub "th", the "th" VTT URL is merged; with "none", an empty value or a
        // single-entry map, only the video plays.
        if (subsJsonObject!=null && subsJsonObject!!.size>1) {
            if(selected_sub.isNullOrEmpty() || selected_sub == "none"){
                exoPlayer?.setMediaSource(mainMediaSource!!)
            }else{
                val subtitleFormat =  Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).setLanguage(selected_sub).build()
                val subTitles = ArrayList<SubtitleMore>()
                for (key in subsJsonObject!!.keys)
                {
                    com.google.android.exoplayer2.util.Log.d("Subtitle", key)
                    subTitles.add(subsJsonObject!![key]!!)
                }
                var flag:Boolean = false
                if (subsJsonObject!!.containsKey(selected_sub)) {
                    com.google.android.exoplayer2.util.Log.d("Sub URL", subsJsonObject!![selected_sub]!!.url)
                    val subTitleURL = Uri.parse(subsJsonObject!![selected_sub]!!.url)

                    val subtitle =
                        MediaItem.SubtitleConfiguration.Builder(subTitleURL)
                            .setMimeType(MimeTypes.TEXT_VTT)
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .build()

                    // The VTT file is loaded over plain HTTP as one sample with no fixed duration,
                    // and MergingMediaSource plays it alongside the video.
                    val dataSourceFactory = DefaultHttpDataSource.Factory()
                    val textMediaSource: MediaSource =
                        SingleSampleMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(subtitle, C.TIME_UNSET)
                    val mergedSource =
                        MergingMediaSource(mainMediaSource!!, textMediaSource)
                    exoPlayer!!.setMediaSource(mergedSource)
                    flag = true
                }
                if (!flag) {
                    exoPlayer?.setMediaSource(mainMediaSource!!)
                }
            }


        } else {
            exoPlayer?.setMediaSource(mainMediaSource!!)
        }

        // Playback starts as soon as preparation allows, from the seek position set just below.
        exoPlayer!!.prepare()
        exoPlayer!!.playWhenReady = true
        // Both branches end in the same seek, for example pos 754 becomes 754000 ms.
        if (type == "xxx") {
            if (!type.isNullOrEmpty()) exoPlayer!!.seekTo(pos * 1000)
        } else {
            exoPlayer!!.seekTo(pos * 1000)
        }

        // From here on state changes drive the loader, the track buttons, the report loop and the
        // end-of-playback handling.
        exoPlayer!!.addListener(PlaybackStateListener())
        exoPlayer?.addListener(object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                super.onVideoSizeChanged(videoSize)
                Log.d("PLAYER", "onVideoSizeChanged: ${videoSize.width},// ${videoSize.height},// ${videoSize.pixelWidthHeightRatio}")
                // The quality label follows the current video height, so it changes when the
                // adaptive stream switches variants.
                findViewById<TextView>(R.id.video_size).text = checkSizeChanged(videoSize.height)
            }
        })

        // Position and style the subtitle view
        val subtitleTextView = findViewById<PlayerView>(R.id.video_view).subtitleView
        // The 50 px bottom margin, the padding fraction and the style control where captions sit
        // and how they look. Turning off embedded sizes and styles lets the white drop-shadow
        // style below apply to every cue.
        subtitleTextView?.let {
            it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                setMargins(0, 0, 0, 50) // Adjust the bottom margin as needed
            }
            val bai_regular: Typeface? = applicationContext?.let {
                ResourcesCompat.getFont(
                    it,
                    R.font.bai_regular
                )
            }

            val captionStyle = CaptionStyleCompat(
                Color.WHITE,//foregroundColor
                Color.TRANSPARENT,//backgroundColor
                Color.TRANSPARENT,//windowColor
                CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,//edgeType
                Color.BLACK,//edgeColor
                bai_regular
            )

            it.setApplyEmbeddedFontSizes(false)
            it.setApplyEmbeddedStyles(false)

            it.setBottomPaddingFraction(1.1f)
            it.setStyle(captionStyle)
        }

    }

    /**
     * Always treats the URL as an HLS playlist, whatever its form, and loads it through a default
     * data source with a user agent built by Util.getUserAgent.
     */
    private fun buildMediaSource(videoUrl: String): MediaSource {
        val uri = Uri.parse(videoUrl)
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExampleStream"))
        return HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8).build())
    }

    /**
     * Only states 3 and 4 act; 1 and 2 leave everything as it is.
     */
    private fun refreshState() {
        when (state) {
            3 -> {
                com.google.android.exoplayer2.util.Log.d("Pos", this.exoPlayer?.currentPosition.toString())
            }
            4 -> killPlayer()
        }
    }

    // Function to automatically navigate to the next episode
    private fun autoNextEp() {
        // Same result as the three next-episode controls; the progress ring calls it when it
        // reaches 100.
        if (this.content_NextEp.isNullOrEmpty()) {
            toast("Not Found VideoLink!: Please contact staff")
            finish()
        } else {
            val intent = Intent(this, PlayerActivity::class.java)
            intent.putExtra("URI_LINK_KEY", this.content_NextEp)
            intent.putExtra("TITLE_TYPE_KEY", "series")
            getIntent().putExtra("CLICK_FROM", click)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent)
            finish()
        }
    }

    // Function to add a progress handler
    private fun addProgressHandler() {
        // One loop at a time: a new ready state restarts it rather than adding another.
        mProgressHandler?.removeCallbacksAndMessages(null)
        // Reports at once, then every 30 × 1000 = 30000 ms. The loop stops after killPlayer
        // because exoPlayer is then null, and initializePlayer clears it when it swaps the
        // handler.
        mProgressHandler?.post(object : Runnable {
            override fun run() {
                if (exoPlayer == null) return
                callListener()
                mProgressHandler!!.postDelayed(this, 30 * 1000.toLong())
            }
        })
    }

    // Function to handle ad progress
    private fun adProgressHandler() {
        nProgressHandler?.post(object : Runnable {
            override fun run() {
                if (exoPlayer == null) return
                val position = exoPlayer!!.currentPosition / 1000
                if (position >= 10) {
                    state = 2
                    refreshState()
                } else {
                    findViewById<TextView>(R.id.video_message_view).text = getString(R.string.playing_video, (10 - position).toString())
                    nProgressHandler!!.removeCallbacksAndMessages(null)
                    nProgressHandler!!.postDelayed(this, 1000)
                }
            }
        })
    }

    // Function to remove the progress handler
    private fun removeProgressHandler() {
        nProgressHandler?.removeCallbacksAndMessages(null)
    }

    // Reports the current playback position through IsCallbackListener
    private fun callListener() {
        // Sends the position and the duration in whole seconds; with no player the duration falls
        // back to 1000 ms, sent as 1. The listener passed in ignores both results.
        positionPlayer = ((exoPlayer?.currentPosition ?: 0) / 1000).toInt()
        val callbackTransaction = IsCallbackListener()
        val process = object : IsCallbackListener.CallbackListener { override fun proceed(positionSec: Int) {}; override fun errors(message: String?) {} }
        callbackTransaction.isCallback(
            type,
            session,
            content_id,
            title_id,
            startTime.toInt(),
            positionPlayer,
            (exoPlayer?.contentDuration ?: 1000) / 1000,
            process)
    }

    private fun waitFromClick() {
        countDown = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                com.google.android.exoplayer2.util.Log.d("timer", (millisUntilFinished / 1000).toString())
            }

            override fun onFinish() {
                if (count < 3) {
                    toast("Please Any Key")
                    isTimerWait = false
                    waitFromClick()
                } else {
                    isTimerWait = false
                    countDown!!.cancel()
                    finish()
                }
                count++
            }
        }.start()
    }

    private fun timer() {
        // Closes the report dialog 5 s after it opens. keyEventListener restarts it on each key,
        // so in practice the dialog closes 5 s after the last key press.
        countDowns = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("Timer_CloseSetting", (millisUntilFinished / 1000).toString())
            }

            override fun onFinish() {
                // mDialog is always assigned before timer() is first called, from the report
                // button.
                mDialog!!.dismiss()
            }
        }.start()

        isTimerRunning = true
    }

    var count = 0

    /**
     * Each list with more than one entry gets a visible button that saves the current position in
     * seconds and opens its setting fragment. A list with one entry hides its button. Lists that
     * are still null leave their buttons as they are.
     */
    private fun settingOptionPlayer(){
        //************************BUTTON_RESOLUTION_AUDIO_SUBTITLE*****************************//
        if (full_res != null) {
            if (!full_res!!.isEmpty() && full_res!!.size>1){
                var btn_settingRes = findViewById<AppCompatButton>(R.id.btn_settingRes)
                btn_settingRes?.apply {
                    btn_settingRes.setOnClickListener{
                        val pos = (exoPlayer?.currentPosition?:0)/1000
                        lastposition = pos.toInt()
                        FragmentSettingRes.newInstance().show(supportFragmentManager, "settingRes")
                    }
                }
            } else {
                var btn_settingRes = findViewById<AppCompatButton>(R.id.btn_settingRes)
                btn_settingRes.beGone()
            }
        }
        if (full_lang != null) {
            if (!full_lang!!.isEmpty() && full_lang!!.size>1){
                var btn_settingLang = findViewById<AppCompatButton>(R.id.btn_settingLang)
                btn_settingLang.beVisible()
                var btn_settingLang2 = findViewById<AppCompatButton>(R.id.btn_settingLang)
                btn_settingLang2?.apply {
                    btn_settingLang2.setOnClickListener{
                        val pos = (exoPlayer?.currentPosition?:0)/1000
                        lastposition = pos.toInt()

                        FragmentSettingLag.newInstance().show(supportFragmentManager, "settingLang")
                    }
                }
            } else {
                var btn_settingLang = findViewById<AppCompatButton>(R.id.btn_settingLang)
                btn_settingLang.beGone()
            }
        }
        if (full_sub != null) {
            if (!full_sub!!.isEmpty() && full_sub!!.size>1){
                var btn_settingSub = findViewById<Button>(R.id.btn_settingSub)
                btn_settingSub.beVisible()
                var btn_settingSub2 = findViewById<Button>(R.id.btn_settingSub)
                btn_settingSub2.setOnClickListener{
                    val pos = (exoPlayer?.currentPosition?:0)/1000
                    lastposition = pos.toInt()

                    FragmentSettingSub.newInstance().show(supportFragmentManager, "settingSub")
                }
            } else {
                var btn_settingSub = findViewById<Button>(R.id.btn_settingSub)
                btn_settingSub.beGone()
            }
        }

        // The on-screen rewind and forward buttons move 10 s from the current position; the D-pad
        // keys use 30 s.
        findViewById<ImageButton>(R.id.rew_10).setOnClickListener {

            exoPlayer?.let {
                val curPos = it.currentPosition
                it.seekTo(curPos - 10000)
            }
        }

        findViewById<ImageButton>(R.id.fwd_10).setOnClickListener {

            exoPlayer?.let {
                val curPos = it.currentPosition
                it.seekTo(curPos + 10000)
            }
        }

        // The report dialog collects the ticked problem types and sends them with the last
        // reported position.
        findViewById<AppCompatButton>(R.id.btn_report).setOnClickListener{
            var con: Context = this
            val mBuilder: AlertDialog.Builder =
                AlertDialog.Builder(con, R.style.CustomDialogTheme)
            val item: Array<CharSequence> = arrayOf("Video Problem", "Sound Problem", "Subtitle Problem", "Wrong Content")
            var checkedItems: BooleanArray = BooleanArray(4)
            val checkedIndexes= ArrayList<Int>()
            //Multi Select

            mBuilder.setTitle("Report")
            // checkedIndexes keeps the order of ticking. For example, ticking Sound and then Video
            // sends "Sound Problem, Video Problem".
            mBuilder.setMultiChoiceItems(item,checkedItems){dialog,which,isChecked->
                if(isChecked) checkedIndexes.add(which) else checkedIndexes.remove(which)
            }

            mBuilder.setCancelable(true)
            mBuilder.setPositiveButton("Submit",DialogInterface.OnClickListener { dialog, which ->
                var text = ""
                for((count, i) in checkedIndexes.withIndex()){
                    text += item[i]
                    // No separator after the last item
                    if (count != checkedIndexes.size-1 ) text += ", "
                }
                sentReport(text,positionPlayer)
            })
            mBuilder.setNegativeButton("Cancel",DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            // The dialog is kept in mDialog so the 5 s timer and onDestroy can dismiss it.
            mDialog = mBuilder.create()
            mDialog!!.show()
            this.timer()
            // The key listener returns false, so keys still reach the dialog after the timer
            // restarts.
            mDialog!!.setOnKeyListener(keyEventListener)
            // AlertDialog buttons exist only after show(), so they are styled here and not on the
            // builder.
            val cancelButton = mDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE)
            val submitButton = mDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
            cancelButton.setTextColor(
                ContextCompat.getColor(
                    con,
                    R.color.colorPrimaryVariant
                )
            )
            cancelButton.isFocusable = true
            submitButton.setTextColor(
                ContextCompat.getColor(
                    con,
                    R.color.colorPrimaryVariant
                )
            )
            submitButton.isFocusable = true
            // Colours the focused button, because on a D-pad the default focus state does not
            // stand out on the custom dialog theme.
            cancelButton.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus -> if (hasFocus) {
                    cancelButton.setBackgroundColor(resources.getColor(R.color.colorFocus))
                } else {
                    cancelButton.setBackgroundColor(resources.getColor(R.color.transparent))
                } }
            submitButton.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus -> if (hasFocus) {
                    submitButton.setBackgroundColor(resources.getColor(R.color.colorFocus))
                } else {
                    submitButton.setBackgroundColor(resources.getColor(R.color.transparent))
                } }
        }
        //************************BUTTON_RESOLUTION_AUDIO_SUBTITLE*****************************//
    }

    // Function to handle key up events
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        com.google.android.exoplayer2.util.Log.d("Keycode", keyCode.toString())
        // Visibility and position are read once, before the key is handled.
        var controlVisible = findViewById<PlayerView>(R.id.video_view).isControllerVisible
        val pos = (exoPlayer?.currentPosition?:0)
        when (keyCode) {
            // When the controls are hidden and the end overlay is not GONE, centre only stops
            // countDown. Otherwise it shows the overlay while isTimerWait is set, or else shows
            // the controls.
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (!findViewById<PlayerView>(R.id.video_view).isControllerVisible
                    && findViewById<LinearLayout>(R.id.Change_Ep).visibility != View.GONE
                ) {
                    if (countDown != null)  { countDown!!.cancel() }
                } else if (isTimerWait) {
                    findViewById<LinearLayout>(R.id.Change_Ep).beVisible()
                } else {
                    findViewById<PlayerView>(R.id.video_view).showController()
                }
            }
            // With the controls hidden, left and right seek 30 s. For example, right at 95000 ms
            // goes to 125000 ms. With the controls showing, these keys only cancel countDown, and
            // the true returned at the end also keeps them from super.onKeyUp.
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (!controlVisible) {
                    exoPlayer?.seekTo(pos - 30000)
                }else{
                    if (countDown != null)  { countDown!!.cancel() }
                }
            }
            // Enter follows the same rules as the centre key.
            KeyEvent.KEYCODE_ENTER -> {
                if (!controlVisible
                    && findViewById<LinearLayout>(R.id.Change_Ep).visibility != View.GONE
                ) {
                    if (countDown != null)  { countDown!!.cancel() }
                }else {
                    if (isTimerWait) {
                        findViewById<LinearLayout>(R.id.Change_Ep).beVisible()
                    } else {
                        findViewById<PlayerView>(R.id.video_view).showController()
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!controlVisible) {
                    exoPlayer?.seekTo(pos + 30000)
                }else{
                    if (countDown != null)  { countDown!!.cancel() }
                }
            }
            else -> return super.onKeyUp(keyCode, event)
        }
        // Every key handled above is consumed; all other keys fall through to super.
        return true
    }

    /**
     * Releases the player, clears the field and detaches it from the view. A second call does
     * nothing, and the null field also stops the report loop.
     */
    private fun killPlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.release()
            exoPlayer = null
            findViewById<PlayerView>(R.id.video_view).setPlayer(null)
        }
    }
    /**
     * Closing the screen also releases the player and any open report dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        killPlayer()
        removeProgressHandler()
        // An open report dialog and its 5 s timer go with the screen.
        if (isTimerRunning) countDowns.cancel()
        mDialog?.dismiss()
    }

    override fun onBackPressed() {
        // Back works in two steps: while the controls or the Change_Ep overlay are showing it only
        // hides them, and the next press leaves the screen.
        if (!findViewById<PlayerView>(R.id.video_view).isControllerVisible &&
            findViewById<LinearLayout>(R.id.Change_Ep).visibility !=View.VISIBLE) {
            if (countDown != null)  { countDown!!.cancel() }
            super.onBackPressed()
            removeProgressHandler()
            killPlayer()
            finish()
        }else{
            findViewById<PlayerView>(R.id.video_view).hideController()
            findViewById<LinearLayout>(R.id.Change_Ep).beGone()
        }
    }

    fun OnClickback() {
        super.onBackPressed()
        finish()
    }

    // Inner class to listen for playback state changes
    inner class PlaybackStateListener() : Player.Listener {
        /**
         * Any playback error releases the player, closes the screen and shows the same "Not Found
         * VideoLink" message.
         */
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Log.e("PLAYER ERROR", error.message, error)
            killPlayer()
            finish()
            toast("Not Found VideoLink!: Please contact staff")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val stateString: String
            when (playbackState) {
                Player.STATE_IDLE -> {
                    stateString = "STATE_IDLE"
                }
                // While buffering, the play and pause buttons are hidden and the loader is shown
                // until READY hides it again.
                Player.STATE_BUFFERING -> {
                    stateString = "STATE_BUFFERING"
                    findViewById<PlayerView>(R.id.video_view).findViewById<ImageButton>(R.id.exo_play).beInvisible()
                    findViewById<PlayerView>(R.id.video_view).findViewById<ImageButton>(R.id.exo_pause).beGone()
                    findViewById<LinearLayout>(R.id.loaderprogress).beVisible()
                }
                Player.STATE_READY -> {
                    stateString = "STATE_READY"

                    findViewById<LinearLayout>(R.id.loaderprogress).beGone()

                    // Runs on every READY, including after seeks and reloads, so the track buttons
                    // always match the tracks currently mapped.
                    getMultipleTrackInfo()
                }
                Player.STATE_ENDED -> {
                    stateString = "STATE_ENDED"
                    // At the end of an episode the player is released first. The overlay then
                    // offers the next episode and focuses its button, or the screen closes when
                    // there is none.
                    when (type) {
                        "series", "episode"->
                        {
                            findViewById<PlayerView>(R.id.video_view).hideController()
                            killPlayer()
                            if (content_NextEp.isNullOrEmpty()) {
                                toast("No more episodes!");
                                finish()
                            } else {
                                findViewById<LinearLayout>(R.id.Change_Ep).beVisible()
                                findViewById<ImageButton>(R.id.icon_next).requestFocus()
                                findViewById<TextView>(R.id.textEp).text =
                                    "Play Episode $txt_NextEp"
                                val progressDrawable = getDrawable(R.drawable.circular)
                                    // The ring starts empty out of 100, with the secondary
                                    // progress full as its background.
                                    findViewById<ProgressBar>(R.id.progressBar).progress = 0
                                    findViewById<ProgressBar>(R.id.progressBar).secondaryProgress = 100
                                    findViewById<ProgressBar>(R.id.progressBar).max = 100
                                    findViewById<ProgressBar>(R.id.progressBar).progressDrawable = progressDrawable
                                    // Fills the progress ring, then plays the next episode. The ring
                                    // stops once the overlay is closed (replay, back) or the screen
                                    // leaves (next).
                                    Thread {
                                        // Each pass adds 1 and sleeps 150 ms, so a full ring takes
                                        // about 100 × 150 = 15 s.
                                        while (pStatus < 100 && findViewById<LinearLayout>(R.id.Change_Ep).visibility == View.VISIBLE && !isFinishing) {
                                            pStatus += 1

                                            // The view update and the next-episode start run on
                                            // the main thread through handler; at 100, autoNextEp
                                            // starts the next instance and finishes this one.
                                            handler.post {
                                                findViewById<ProgressBar>(R.id.progressBar).progress = pStatus
                                                if (pStatus == 100) {
                                                    autoNextEp();
                                                    handler.removeCallbacksAndMessages(this);
                                                }
                                            }
                                            try {
                                                Thread.sleep(150);
                                            } catch (e: InterruptedException) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();

                            }
                        }"xxx", "movie" ->
                        {
                            // At the end of a movie the state moves to 3, refreshState logs the
                            // final position, and the screen closes.
                            getLastPosition = 0
                            when (state){
                                1, 2 ->{
                                    state = 3
                                    refreshState()
                                }
                                3 -> {
                                    state = 3
                                    refreshState()
                                }
                            }
                            finish()
                        }else->
                        toast("No Have Title_Type")
                    }

                }

                else -> {
                    stateString = "UNKNOWN_STATE"

                }
            }
            com.google.android.exoplayer2.util.Log.d("PLAYER_STATE", stateString)

            // The 30 s reporting loop starts again each time playback becomes ready while
            // playWhenReady is true.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // Media playback is in progress.
                addProgressHandler()
            }
        }

    }

    /**
     * Set once an audio track is picked in the dialog; from then on initializePlayer no longer
     * sets the server's preferred language in this instance.
     */
    private var audioSetManually: Boolean = false
    /**
     * One row of the resolution dialog. The "Auto" row uses -1 indices and -1 height, so sorting
     * by height keeps it first.
     */
    data class VideoTrackOption(val displayText: String, val groupIndex: Int, val trackIndex: Int, val height: Int)

    /**
     * Null until the player has mapped its tracks, so every caller returns early on null.
     */
    private fun getTrackInfo(): MappingTrackSelector.MappedTrackInfo? {
        return trackSelector?.currentMappedTrackInfo
    }

    /**
     * Link from URI_LINK_KEY; reloads and problem reports use it, and both assume it was set in
     * initDataSet.
     */
    private var getLink:String? =null

    /**
     * Called back with the options picked in a setting fragment. The current position is reported
     * first, then the player is released and the API is asked again with the new selections;
     * lastposition, saved when the button was pressed, keeps the resume point.
     */
    override fun onItemClickListener(res: String?,sel_Lang:String?, sub:String?) {
        sel_Res = res
        PlayerActivity.sel_Lang = sel_Lang
        sel_Sub = sub
        callListener()
        killPlayer()

        initializeCallApiPayBack(session, sel_Res, PlayerActivity.sel_Lang, sel_Sub, allowSurround, getLink!!)
    }
    private fun getMultipleTrackInfo() {
        // Index 0 is always the "Auto" entry, which showVideoSelectionDialog treats as clearing
        // overrides.
        val videoOptions = mutableListOf(VideoTrackOption("Auto", -1, -1, -1))
        val videoTexts = mutableListOf<String>()
        val videoIndexes = mutableListOf<Pair<Int, Int>>()
        val audioTexts = mutableListOf<String>()
        val audioIndexes = mutableListOf<Pair<Int, Int>>()

        val mappedTrackInfo = getTrackInfo() ?: return

        // Scans the groups of every renderer and sorts formats by MIME type into video entries
        // (width x height) and audio entries (label, or "Unknown").
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            for (groupIndex in 0 until trackGroups.length) {
                val group = trackGroups[groupIndex]
                for (trackIndex in 0 until group.length) {
                    val format = group.getFormat(trackIndex)
                    if (MimeTypes.isVideo(format.sampleMimeType)) {
                        videoOptions.add(VideoTrackOption("${format.width}x${format.height}", groupIndex, trackIndex, format.height))
                        videoTexts.add("${format.width}x${format.height}")
                        videoIndexes.add(Pair(groupIndex, trackIndex))
                    } else if (MimeTypes.isAudio(format.sampleMimeType)) {
                        audioTexts.add(format.label ?: "Unknown")
                        audioIndexes.add(Pair(groupIndex, trackIndex))
                    }
                }
            }
        }
        // Sort video options by height
        if (videoOptions.size > 1) {
            videoOptions.sortBy { it.height }
        }
        // Once tracks are known, the resolution and audio buttons use the real track counts, at
        // least two, and replace the listeners set by settingOptionPlayer with the in-player track
        // dialogs.
        if (full_res!=null){
            if (videoTexts.size <= 1) {
                findViewById<AppCompatButton>(R.id.btn_settingRes).beGone()
            }else{
                findViewById<AppCompatButton>(R.id.btn_settingRes).beVisible()
                var btn_settingRes = findViewById<AppCompatButton>(R.id.btn_settingRes)
                btn_settingRes?.apply {
                    btn_settingRes.setOnClickListener { showVideoSelectionDialog(videoOptions) }
                }
            }
        }
        if (full_lang!=null){
            if (audioTexts.size <= 1) {
                findViewById<AppCompatButton>(R.id.btn_settingLang).beGone()
            }else{
                findViewById<AppCompatButton>(R.id.btn_settingLang).beVisible()
                var btn_settingLang = findViewById<AppCompatButton>(R.id.btn_settingLang)
                btn_settingLang?.apply {
                    btn_settingLang.setOnClickListener { showAudioSelectionDialog(audioTexts.toTypedArray(),audioIndexes,"audio") }
                }
            }
        }
        if (full_sub!=null){
            // The subtitle button shows whenever at least one external subtitle exists;
            // initializePlayer merges one only when there are more than one.
            if (subsJsonObject==null || subsJsonObject!!.size <= 0) {
                findViewById<Button>(R.id.btn_settingSub).beGone()
            }else{
                findViewById<Button>(R.id.btn_settingSub).beVisible()
                var btn_settingSub = findViewById<Button>(R.id.btn_settingSub)
                btn_settingSub?.apply {
                    btn_settingSub.setOnClickListener {
                        val subTitles = ArrayList<SubtitleMore>()
                        for (key in subsJsonObject!!.keys)
                        {
                            subTitles.add(subsJsonObject!![key]!!)
                        }
                        showSubtitleDialog(subTitles)
                    }
                }
            }
        }
    }

    /**
     * Removing renderer 0's overrides lets the selector pick video variants adaptively again.
     */
    private fun setAutoVideoTrack() {
        val parametersBuilder = trackSelector!!.buildUponParameters()
        parametersBuilder.clearSelectionOverrides(0)
        trackSelector!!.parameters = parametersBuilder.build()
    }

    private fun showVideoSelectionDialog(trackOptions: List<VideoTrackOption>) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Select Track")

        val trackNames = trackOptions.map { it.displayText }.toTypedArray()

        // Row 0 is "Auto"; any other row applies that option's group and track.
        dialogBuilder.setItems(trackNames) { _, which ->
            if (which == 0) {
                setAutoVideoTrack()
            } else {
                val option = trackOptions[which]
                setVideoTrack(option.groupIndex, option.trackIndex)
            }
        }
        dialogBuilder.show()
    }

    private fun showAudioSelectionDialog(trackOptions: Array<String>,trackIndexes: List<Pair<Int,Int>>,videoOrAudio:String) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Select Track")

        // which indexes trackOptions and trackIndexes together, so the two lists must be built in
        // step, as getMultipleTrackInfo does.
        dialogBuilder.setItems(trackOptions) { _, which ->
            if (videoOrAudio == "video") {
                val (groupIndex, trackIndex) = trackIndexes[which]
                setVideoTrack(groupIndex, trackIndex)
            }else if(videoOrAudio == "audio"){
                val (groupIndex, trackIndex) = trackIndexes[which]
                setAudioTrack(groupIndex, trackIndex)
                findViewById<AppCompatButton>(R.id.btn_settingLang).text = trackOptions[which]
            }
        }
        dialogBuilder.show()
    }

    /**
     * Applies the group and track indices collected by getMultipleTrackInfo to the track groups of
     * renderer 0.
     */
    private fun setVideoTrack(groupIndex: Int, trackIndex: Int) {
        val mappedTrackInfo = getTrackInfo() ?: return

        val parametersBuilder = trackSelector!!.buildUponParameters()
        parametersBuilder.setSelectionOverride(
            0, // Video renderer index
            mappedTrackInfo.getTrackGroups(0), // Track groups of the video renderer
            DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex)
        )
        trackSelector!!.parameters = parametersBuilder.build()
    }

    /**
     * Applies the group and track indices to renderer 1. It returns without change when that
     * renderer has no groups.
     */
    private fun setAudioTrack(groupIndex: Int, trackIndex: Int) {
        val mappedTrackInfo = getTrackInfo() ?: return
        val audioTrackGroups = mappedTrackInfo.getTrackGroups(1) // Assuming audio is on renderer index 1
        if (audioTrackGroups.length == 0) return  // No audio track groups

        val parametersBuilder = trackSelector!!.buildUponParameters()
        parametersBuilder.setSelectionOverride(
            1, // Audio renderer index
            audioTrackGroups, // Track groups of the audio renderer
            DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex)
        )
        // Enables renderer 1 in case it was disabled, so the chosen audio track is played.
        parametersBuilder.setRendererDisabled(1, false) // Ensure the audio renderer is enabled
        trackSelector!!.parameters = parametersBuilder.build()
        audioSetManually = true // Mark that the audio was manually set

    }

    private fun applyAudioSelection(preferredLanguage: String?) {
        val mappedTrackInfo = getTrackInfo() ?: return

        com.google.android.exoplayer2.util.Log.d("Audio Pref", preferredLanguage.toString())
        val audioTrackGroups = mappedTrackInfo.getTrackGroups(1) // Assuming audio is on renderer index 1
        for (groupIndex in 0 until audioTrackGroups.length) {
            val group = audioTrackGroups[groupIndex]
            for (trackIndex in 0 until group.length) {
                val format = group.getFormat(trackIndex)
                com.google.android.exoplayer2.util.Log.d("Audio","$groupIndex - $trackIndex - ${format.language}: ${format.label}")
                if (format.language?.equals(preferredLanguage, ignoreCase = true) == true) {
                    com.google.android.exoplayer2.util.Log.d("Audio Selected","$groupIndex - $trackIndex - ${format.language}: ${format.label}")
                    val parametersBuilder = trackSelector!!.buildUponParameters()
                        .setSelectionOverride(
                            1, // Audio renderer index
                            audioTrackGroups, // Track groups of the audio renderer
                            DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex)
                        )
                    trackSelector!!.parameters = parametersBuilder.build()
                    return
                }
            }
        }
    }

    /**
     * Screens above 200 dpi are laid out as 240 dpi at density 1.5, and font scale is held at 1,
     * so the layout ignores the system text size. For example, on a 320 dpi screen a 100 dp view
     * is drawn 150 px wide instead of 200 px.
     */
    override fun attachBaseContext(newBase: Context) {
        var con = newBase.resources.configuration
        var dis = newBase.resources.displayMetrics
        if (dis.densityDpi > 200){
            con.densityDpi = 240
            con.setTo(con)
            dis.density = 1.5F
            dis.setTo(dis)
        }

        if(con.fontScale != 1f)
            con.fontScale = 1f
        newBase.resources.updateConfiguration(con, dis)
        super.attachBaseContext(newBase.createConfigurationContext(con))
    }

    private fun showSubtitleDialog(subtitleOptions: List<SubtitleMore>) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Select Subtitles")

        // "Off" is put at row 0, so row n maps to subtitleOptions[n - 1]. For example, row 2 is
        // the second subtitle.
        val subtitleNames = subtitleOptions.map { it.label }.toMutableList().apply {
            add(0, "Off")
        }
        val subtitleNamesArray = subtitleNames.toTypedArray()

        dialogBuilder.setItems(subtitleNamesArray) { _, which ->
            if (which == 0) {
                disableSubtitles()
            } else {
                val selectedSubtitle = subtitleOptions[which - 1]
                var btn_settingSub = findViewById<Button>(R.id.btn_settingSub)
                btn_settingSub.text = selectedSubtitle.label
                setSubtitle(selectedSubtitle.url)
            }
        }
        dialogBuilder.show()
    }

    // Function to set subtitle track
    private fun setSubtitle(subtitleUrl:String) {

        // The track parameters are saved before the source is swapped and put back afterwards, so
        // track choices made in the dialogs carry over to the new source.
        val parameters = trackSelector?.parameters

        val subtitleUri = Uri.parse(subtitleUrl)

        val subtitle =
            MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                .setMimeType(MimeTypes.TEXT_VTT)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()

        val dataSourceFactory = DefaultHttpDataSource.Factory()
        val textMediaSource: MediaSource =
            SingleSampleMediaSource.Factory(dataSourceFactory)
                .createMediaSource(subtitle, C.TIME_UNSET)
        val mergedSource =
            MergingMediaSource(mainMediaSource!!, textMediaSource)

        // The new merged source starts where playback currently is, so choosing a subtitle does
        // not restart the video.
        val currentPosition = exoPlayer?.currentPosition ?: 0

        // Update the MediaSource with the new subtitle track
        exoPlayer?.apply {
            setMediaSource(mergedSource, currentPosition)
            prepare()
        }

        if (parameters != null) {
            trackSelector?.parameters = parameters
        }
    }

    private fun disableSubtitles() {
        // Goes back to the main HLS source at the current position, which drops any merged
        // subtitle track.
        val currentPosition = exoPlayer?.currentPosition ?: 0

        // Set the MediaSource without subtitle track
        mainMediaSource?.let {
            exoPlayer?.apply {
                setMediaSource(it, currentPosition)
                prepare()
            }
        }
        findViewById<Button>(R.id.btn_settingSub).text = "Off"
    }

    private fun sentReport(item:String,positionSec:Int?){
        MovieCategoryApi.MovieCategory.movieType_api.sent_report(session, getLink!!, item, positionSec).enqueue(object : Callback<report>{
            override fun onResponse(call: Call<report>, response: Response<report>) {
                // The server's message is shown only for an HTTP success whose body status is
                // "success"; other responses are not shown.
                if (response.isSuccessful && response.body()?.status == "success") toast(response.body()!!.message)
            }

            override fun onFailure(call: Call<report>, t: Throwable) {
                // A network failure shows the exception message, or "null" when it has none.
                toast(t.message.toString())
            }
        })
    }

    /**
     * The report dialog currently open, if any; the 5 s timer and onDestroy dismiss it.
     */
    var mDialog: AlertDialog? = null
    /**
     * Any key in the report dialog restarts the 5 s auto-close.
     */
    private val keyEventListener =
        DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (isTimerRunning) { countDowns.cancel() }
            timer()
            false
        }

    /**
     * Labels video by pixel height: 2160 gives "4K", 1080 "FHD", 720 "HD", 480 "DVD" and 360
     * "VCD". A height of 1100 still counts as "FHD".
     */
    private fun checkSizeChanged(Size:Int):String{
        return when(Size){
            in 1101..Int.MAX_VALUE-> "4K"
            in 751..1100 -> "FHD"
            in 501..750-> "HD"
            in 401..500 -> "DVD"
            else -> "VCD"
        }
    }

    private fun configureSubtitleView(){
    }
}
