/*
 * Plays a channel rerun as an HLS stream in a fullscreen ExoPlayer view, for the start time and
 * duration passed in the intent. onCreate reads the surround preference and the intent extras,
 * then asks PlayerApi for a playback URL. The response fills the title labels, channel icon and
 * resolution list, and only then is a player built for the returned URL. A resolution picked in
 * the settings dialog comes back through onItemClickListener, which releases the player, repeats
 * the request and stores the choice. State and error callbacks close the activity when the stream
 * ends or fails, and left and right on the remote seek by 30 seconds.
 */
package com.elbedex.tv.leanback.ui.player.tv.rerun

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Base64
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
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
import com.google.android.exoplayer2.video.VideoSize
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.ilnterface.OnSettingPlayerListener
import com.elbedex.tv.leanback.model.TvPlay
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.fragment.FragmentSettingResRerun

import java.nio.charset.Charset
import java.util.Arrays

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlinx.android.synthetic.main.activity_playrerun.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * onItemClickListener, from OnSettingPlayerListener, is the path that restarts playback with a new
 * resolution, language and subtitle choice.
 */
class PlayerRerunActivity : AppCompatActivity(),OnSettingPlayerListener {
    var exoPlayer: SimpleExoPlayer? = null
    /**
     * Starts as IDLE and is assigned only in the ENDED branch of PlaybackStateListener, which
     * always sets it to READY.
     */
    private var state = Player.STATE_IDLE
    private var url: String? = null
    /**
     * Holds seconds, not milliseconds: a position of 95,400 ms is stored as 95, and it falls back
     * to 0 when no player exists.
     */
    private var lastposition: Int? = 0
    /**
     * Set to 1 when the "use_5.1" preference is on and to 0 when it is off.
     */
    private var allowSurround: Int? = 0
    var mDialog: AlertDialog? = null
    private var mProgressHandler: Handler? = null
    private var key: SecretKey? = null
    companion object {
        // link with Native Library
        init {
            // Runs once, when the companion object is first initialized, so the library is loaded
            // before any instance can call getNativeKey1.
            System.loadLibrary("keys")
        }

        /**
         * Evaluated once, when the companion is initialized, in epoch seconds, not per activity
         * launch.
         */
        var startTime = System.currentTimeMillis() / 1000//STARTTIME
        /**
         * Companion fields are shared by every instance of this activity and keep their values
         * across launches within the process.
         */
        var full_res: List<String>? = null
        var full_lang: List<String>? = null
        var full_sub: List<String>? = null
        /**
         * The "auto" defaults apply only until the first launch overwrites sel_Res from the intent
         * or from preferences.
         */
        var sel_Res:String?="auto"
        var sel_Lang:String?="auto"
        var sel_Sub:String?="auto"
        private const val ALGORITHM = "AES"
        /**
         * Splits on bare commas with no trimming, so "auto,720,1080" gives three entries, and an
         * empty string gives a single empty entry, which settingOptionPlayer treats as too few to
         * show the button.
         */
        fun splitText(str:String):List<String>{
            return str.split(",")
        }
    }


    private var ch_id:String? = null
    /**
     * Duration and start time default to 0 when the intent lacks them, and they are forwarded
     * unchanged to every playback request.
     */
    private var duration:Int?=null
    private var strat_time:Int?=null
    private var countDown:CountDownTimer? = null
    private var countDowns:CountDownTimer? = null
    private var positionPlayer:Int = 0
    private var rerun_name:String? =null
    private var rerun_time:String? =null
    private var isTimerRunning:Boolean = false
    /**
     * Sent as the platform argument of every exo_cat request.
     */
    private var platform:String="AndroidTV Rerun"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_playrerun)

        if (isTimerRunning){
            countDown!!.cancel()
        }
        // allow5.1Surround
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Defaults to true, so surround stays allowed unless the user has turned it off.
        val isAllow = prefs.getBoolean("use_5.1", true)
        if (isAllow) {
            allowSurround = 1
            Log.d("5.1" , "Pref ON")
        } else {
            allowSurround = 0
            Log.d("5.1" , "Pref OFF")
        }
        initDataSet()
    }

    private fun initDataSet(){
        // On the first call no player exists yet, so this yields 0.
        lastposition  = exoPlayer?.currentPosition?.div(1000)?.toInt() ?: 0
        // The intent must carry extras, otherwise these !! calls throw.
        ch_id =intent.extras!!.getString("channel_id")
        duration =intent.extras!!.getInt("duration",0)
        strat_time =intent.extras!!.getInt("start_time",0)
        rerun_name =intent.extras!!.getString("rerun_name")
        rerun_time =intent.extras!!.getString("rerun_time")
        // Falls back to "Automatic" when the caller passes no resolution, and that value is what
        // the first request sends.
        sel_Res = intent.extras!!.getString("select_res") ?:"Automatic"
        initializeCallApiPayBack(MenuActivity.sessionId,ch_id, sel_Res,strat_time, duration)
    }


    /**
     * The request is asynchronous, and its callbacks arrive on the main thread, where they can
     * touch views. A failure only shows a toast with the throwable's message. An unsuccessful HTTP
     * status is ignored, which leaves the screen without a player.
     */
    private fun initializeCallApiPayBack(sessionId:String?,id:String?, res:String?, start_time:Int?, duration:Int?){
        PlayerApi.PlayerCallApi.player_api.exo_cat(sessionId,id,"",res,platform,start_time, duration).enqueue(object : Callback<TvPlay> {
            override fun onFailure(call: Call<TvPlay>, t: Throwable) {
                Utils().showToast(this@PlayerRerunActivity,t.message)
            }
            override fun onResponse(call: Call<TvPlay>, response: Response<TvPlay>) {
                if(response.isSuccessful){
                    // A successful response is assumed to have a body, and the !! throws if it
                    // does not.
                    val data = response.body()!!.data
                    val channel = response.body()!!.data.channel
                    txt_nameVod.text = rerun_name
                    txt_sym.text = "Rerun $rerun_time"
                    val share_ch_icon = getSharedPreferences("Channel_icon", Context.MODE_PRIVATE)
                    val ch_icon = share_ch_icon.getString("ch_icon", null)
                    Glide.with(this@PlayerRerunActivity).load(ch_icon).into(imagePosterPlayer)

                    // full_res must be filled before settingOptionPlayer runs, because that method
                    // decides the button's visibility from it.
                    full_res = splitText(channel.channel_resolutions)
                    settingOptionPlayer()
                    val share_select_res = getSharedPreferences("select_res", Context.MODE_PRIVATE)
                    // Replaces the resolution with the one saved by onItemClickListener, or with
                    // null if none was ever saved.
                    sel_Res= share_select_res.getString("sel_Res", null)

                    url = data.url
                    // The URL comes from the response and must not be null here.
                    initializePlayer(url!!)
                }
            }
        })
    }
    /**
     * Builds a new player and Handler on every call, so the previous player has to be released
     * first, as onItemClickListener does with killPlayer. Three listeners are attached: an empty
     * one, PlaybackStateListener and a size listener that writes the quality label.
     */
    private fun initializePlayer(uri:String) {
        mProgressHandler = Handler()
        exoPlayer = SimpleExoPlayer.Builder(this).build()
        exoPlayer!!.addListener(object : Player.Listener {})
        Log.d("uriLink", "${uri}")
        // link player to view
        video_view.player = exoPlayer
        val mediaSource = buildMediaSource(uri)
        exoPlayer!!.prepare(mediaSource)
        // prepare plus playWhenReady starts playback as soon as enough of the stream is buffered.
        exoPlayer!!.playWhenReady = true
        exoPlayer!!.addListener(PlaybackStateListener())
        exoPlayer?.addListener(object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                android.util.Log.d("PLAYER", "onVideoSizeChanged: " + videoSize.width+ ",// " + videoSize.height+ ",// " + videoSize.pixelWidthHeightRatio)
                video_size.text =  checkSizeChanged(videoSize.height)
                super.onVideoSizeChanged(videoSize)
            }

        })
    }

    /**
     * Always builds an HLS source whatever the URL looks like, using a default data source with a
     * user agent built from the "MYAPP" name.
     */
    private fun buildMediaSource(videoUrl: String): MediaSource {
        val uri = Uri.parse(videoUrl)
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, "MYAPP")
        )
        return HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(uri))
    }


    /**
     * READY only logs the position, ENDED releases the player, and any other state does nothing.
     */
    private fun refreshState() {
        when (state) {
            Player.STATE_READY -> {
                Log.d("Pos", "${exoPlayer?.currentPosition}")
            }
            Player.STATE_ENDED -> {
                killPlayer()            }
        }
    }

    private fun waitFromClick() {
        countDown = object : CountDownTimer(10000,1000){
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished/1000
            }
            override fun onFinish() {
                if (count <3){
                    this@PlayerRerunActivity.toast("Please Any Key")
                    waitFromClick()
                }else{
                countDown!!.cancel()
                finish()
                }
                count +=1
            }
        }
        countDown!!.start()
    }

    private fun timer(){
        countDowns = object :CountDownTimer(5000,1000){
            override fun onTick(millisUntilFinished: Long) {
                android.util.Log.d("Timer_CloseSetting" , (millisUntilFinished/1000).toString())
            }

            override fun onFinish() {
                mDialog!!.dismiss()
            }

        }
        countDowns!!.start()
        isTimerRunning = true
    }


    /**
     * The button appears only when there is more than one resolution. Clicking it records the
     * current position in seconds and opens the dialog under the tag "settingRes". If full_res is
     * null, the button's visibility is left as it was.
     */
    private fun settingOptionPlayer(){
        if(full_res!=null){
            if(full_res!!.isNotEmpty() && full_res!!.size > 1) {
                btn_settingRes.beVisible()
                btn_settingRes?.setOnClickListener {
                    lastposition = exoPlayer?.currentPosition?.div(1000)?.toInt() ?: 0
                    FragmentSettingResRerun.newInstance().show(supportFragmentManager, "settingRes")
                }
            }else{
                btn_settingRes.beGone()
            }
        }

    }

    var count = 0


    /**
     * Maps video height in pixels with strict thresholds: 2160 gives "4K", 1080 gives "FHD", 720
     * gives "HD", 480 gives "DVD" and 360 gives "VCD". Exactly 750 gives "HD".
     */
    private fun checkSizeChanged(size:Int):String{
        return if(size>1100){
            "4K"
        }else if (size>750){
            "FHD"
        }else if (size>500){
            "HD"
        }else if ( size > 400){
            "DVD"
        }else{
            "VCD"
        }
    }

    /**
     * Buffering hides the controller's play and pause buttons. On ENDED, state is set to READY
     * whichever branch runs, so refreshState only logs, and then the activity finishes. The player
     * itself is released later in onDestroy.
     */
    inner class PlaybackStateListener : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val stateString: String = when (playbackState) {
                Player.STATE_IDLE -> "STATE_IDLE"
                Player.STATE_BUFFERING -> {
                    video_view.findViewById<ImageButton>(R.id.exo_play).beInvisible()
                    video_view.findViewById<ImageButton>(R.id.exo_pause).beGone()
                    "STATE_BUFFERING"}
                Player.STATE_READY -> "STATE_READY"
                Player.STATE_ENDED -> {
                    if (state == Player.STATE_IDLE || state == Player.STATE_BUFFERING) {
                        state = Player.STATE_READY
                        refreshState()
                    } else if (state == Player.STATE_READY) {
                        state = Player.STATE_READY
                        refreshState()
                    }
                    finish()
                    "STATE_ENDED"}
                else -> "UNKNOWN_STATE"
            }
            Log.d("PLAYER_STATE", stateString)
        }

        /**
         * On any playback error the player is released, the activity finishes and a toast asks the
         * user to contact staff.
         */
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            android.util.Log.e("PLAYER ERROR", error.message, error)
            killPlayer()
            finish()
            this@PlayerRerunActivity.toast("Not Found VideoLink!: Please contact staff")
        }
    }

    /**
     * Does nothing once the player is null, so the later call from onDestroy after an error or a
     * resolution change has no effect. The view is detached so it does not keep the released
     * player.
     */
    private fun killPlayer() {
        if (exoPlayer != null) {
            exoPlayer!!.release()
            exoPlayer = null
            video_view.player=null
        }
    }

    /**
     * Only the keys handled here are consumed (return true); all others go to the default
     * handling. With the controller hidden, left and right seek by 30 seconds: at 100,000 ms left
     * goes to 70,000 and right to 130,000. With it shown they only cancel countDown, so the
     * controller can use them.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val position = exoPlayer?.currentPosition
        val isController = video_view.isControllerVisible
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                video_view.showController()
            }
            KeyEvent.KEYCODE_DPAD_CENTER ->     video_view.showController()
            KeyEvent.KEYCODE_DPAD_LEFT ->{
                if(isController){
                    countDown?.cancel()
                }else{
                    // Nothing to seek before the answer has built a player or after an error
                    // released it.
                    exoPlayer?.seekTo(position!!-30000)
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT ->{
                if(isController){
                    countDown?.cancel()
                }else{
                    exoPlayer?.seekTo(position!!+30000)
                }
            }
            else -> {
                return super.onKeyUp(keyCode,event)
            }
        }
        return true
    }

    private fun decrypt(seed:String){
        val data = Base64.decode(seed,Base64.DEFAULT)
        val cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding")
        val iv = Arrays.copyOfRange(data,0,8)
        val txtData = Arrays.copyOfRange(data,8,data.size)
        val values = getNativeKey1()
        val key1 = SecretKeySpec(values.toByteArray(Charset.forName("UTF-8")), ALGORITHM)
        key = key1
        cipher.init(Cipher.DECRYPT_MODE, key1, IvParameterSpec(iv))
        val dec = cipher.doFinal(txtData)
        val parsing = Base64.decode(Base64.encodeToString(dec,Base64.NO_WRAP),Base64.DEFAULT)
        url = String(parsing)
    }

    /**
     * Releases the player when the activity goes away, including after the ENDED and error paths
     * call finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        killPlayer()
    }


    external fun getNativeKey1(): String


    /**
     * Cancels any pending countDown before the normal back handling closes the activity.
     */
    override fun onBackPressed() {
        countDown?.cancel()
        super.onBackPressed()
        finish()
    }

    /**
     * The new choices go into the shared companion fields and playback restarts with a fresh
     * request. Language and subtitle are not sent in the request.
     */
    override fun onItemClickListener(res: String?, lang: String?, sub: String?) {
        sel_Res = res
        sel_Lang = lang
        sel_Sub = sub
        killPlayer()
        initializeCallApiPayBack(MenuActivity.sessionId,ch_id,sel_Res, strat_time, duration)
        val share_select_res = getSharedPreferences("select_res", Context.MODE_PRIVATE)
        val editor = share_select_res.edit()
        editor.putString("sel_Res",sel_Res)
        // commit writes synchronously, before the enqueued request can answer on the main thread,
        // so the response handler reads back this value for sel_Res.
        editor.commit()

    }


}
