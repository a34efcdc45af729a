/*
 * Shows one title's detail screen on a TV device and wires its buttons to playback, favorites,
 * history reset, related titles and season browsing. onCreate reads the title id and type from the
 * launching intent. callDataDetail then asks a DetailViewModel to load the title and observes its
 * LiveData. Each non-null value goes through detailRowBuilder, which fills the views, caches the
 * detail in movieDetail and the content hash in contentHas, and for series builds the season and
 * episode lists. Button handlers read that cached state at click time, and onResume clears detail
 * and loads again.
 */
package com.elbedex.tv.leanback.ui.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.model.ContentGroup
import com.elbedex.tv.leanback.model.DataDetail
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.player.vod.PlayerActivity
import com.elbedex.tv.leanback.ui.relate.RelatedActivity
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import com.squareup.picasso.Picasso

class DetailViewActivity:FragmentActivity() {
    /**
     * Created in callDataDetail through DetailViewModelFactory; ViewModelProvider hands back the
     * same instance for this activity on later calls.
     */
    private lateinit var mViewModel: DetailViewModel
    /**
     * Read from the TITLE_ID_KEY extra; callDataDetail asserts it non-null, so the activity must
     * be started with that extra.
     */
    private var titleId:String?=null
    private var types:String?=null
    /**
     * Holds the last value the LiveData delivered, null included; onResume sets it back to null
     * before reloading.
     */
    private var detail: DataDetail? = null
    /**
     * Set only by detailRowBuilder, so it holds the last non-null detail; the play, related and
     * reset handlers read it.
     */
    private var movieDetail: DataDetail? = null
    /**
     * Hash of the content the play button sends to PlayerActivity; taken from playcontent on each
     * load and, for series, replaced by the first episode's hash after a history reset.
     */
    private var contentHas: String? = null
    var mLastKeyDownTime: Long = 0
    /**
     * Stamped with the current time on every key press in onKeyDown.
     */
    var pressedTime:Long=0
    /**
     * Assigned from R.id.list_season on each callEpisode call.
     */
    var list_season: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_detail)
        // The extra keys must match what the launching screen puts into the intent; a missing TYPE
        // just leaves types null.
        titleId = intent.getStringExtra("TITLE_ID_KEY")
        types = intent.getStringExtra("TYPE")
        // Loading starts before the listeners are attached; the observer fills the views later,
        // when data arrives.
        this.callDataDetail()
        this.setActions()
    }
    private fun callDataDetail() {
        // MenuActivity.sessionId is read at call time, so a reload uses whatever session is
        // current then.
        val factory = DetailViewModelFactory(MenuActivity.sessionId, titleId!!)
        mViewModel = ViewModelProvider(
                this, factory).get(DetailViewModel::class.java)
        // Each call starts a fresh load; results come back through detailLiveData below.
        mViewModel.launchDataHomeLoad()
        mViewModel.detailLiveData.observe(this, Observer { detail1 ->
            detail = detail1
            // A null value (an answer without a title, as for an expired session) builds nothing.
            detailRowBuilder(detail1 ?: return@Observer)
        })
    }



    /**
     * Runs once, before any detail arrives, so the click handlers read the cached movieDetail and
     * contentHas when clicked rather than capturing values now.
     */
    private fun setActions() {
        val back = findViewById<TextView>(R.id.back)
        val playBtn = findViewById<ConstraintLayout>(R.id.play_btn)
        val ResetBtn = findViewById<ConstraintLayout>(R.id.reset_btn)
        val addList = findViewById<LinearLayout>(R.id.addList_btn)
        val reSoundBtn = findViewById<LinearLayout>(R.id.resSou_btn)
        val sameBtn = findViewById<LinearLayout>(R.id.same_btn)
        val seasonBtn = findViewById<ConstraintLayout>(R.id.seasons_btn)
        val rowSeason = findViewById<View>(R.id.season_Ln)
        val LnActor = findViewById<LinearLayout>(R.id.LnActor)
        back.setOnClickListener {
            BackPressed()
        }
        // Each focusable button swaps between the focused and normal button drawables to show the
        // D-pad highlight; the same pattern repeats for the five buttons below.
        playBtn.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                playBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button_focus))
            } else {
                playBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button))
            }
        }
        ResetBtn.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ResetBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button_focus))
            } else {
                ResetBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button))
            }
        }
        seasonBtn.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                seasonBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button_focus))
            } else {
                seasonBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button))
            }
        }
        addList.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                addList.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button_focus))
            } else {
                addList.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button))
            }
        }
        reSoundBtn.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                reSoundBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button_focus))
            } else {
                reSoundBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button))
            }
        }
        sameBtn.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                sameBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button_focus))
            } else {
                sameBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_button))
            }
        }
        playBtn.setOnClickListener {
            // Guest users get a toast and are sent to LoginActivity with NEW_TASK and CLEAR_TOP
            // set, instead of starting playback.
            if(MenuActivity.usermode == "guest"){
                toast("Please log in to watch!")
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }else{
                val intent = Intent(applicationContext, PlayerActivity::class.java)
                // Relies on movieDetail having been set by detailRowBuilder before the button is
                // pressed.
                intent.putExtra("TITLE_TYPE_KEY", movieDetail!!.title_type)
                intent.putExtra("CLICK_FROM", "play")
                if (contentHas != null) Log.d("Play Content", contentHas!!)
                intent.putExtra("URI_LINK_KEY", contentHas)
                startActivity(intent)
            }

        }
        ResetBtn.setOnClickListener {
            resetHistory(MenuActivity.sessionId,titleId)
        }
        addList.setOnClickListener {
            favorite(MenuActivity.sessionId,titleId)
        }
        seasonBtn.setOnClickListener {
            // Reveals the season row, scrolls the page to a fixed y offset of 700 pixels and moves
            // focus into the row so the D-pad lands on the seasons.
            beVisible(rowSeason)
            findViewById<ScrollView>(R.id.scrollPage).scrollTo(0,700)
            val season_Ln = findViewById<LinearLayout>(R.id.season_Ln)
            season_Ln.requestFocus()
        }
        sameBtn.setOnClickListener {
            val intent = Intent(applicationContext, RelatedActivity::class.java)
            // Gson serializes the cached related list to JSON for RelatedActivity; if movieDetail
            // or its related list is null, toJson yields the text null.
            intent.putExtra("CAT_DATA", Gson().toJson(movieDetail?.related))
            intent.putExtra("CAT_NAME", "\u0e40\u0e19\u0e37\u0e49\u0e2d\u0e2b\u0e32\u0e17\u0e35\u0e48\u0e04\u0e25\u0e32\u0e22\u0e01\u0e31\u0e19")
            startActivity(intent)
        }
        // Gives the play button initial focus so the remote starts on it.
        playBtn.requestFocus()
    }

    @SuppressLint("SetTextI18n")
    private fun detailRowBuilder(detail: DataDetail) {
        movieDetail = detail
        val title_type = detail.title_type
        val title_name = detail.title_name_en
        val desc = detail.synopsis_en
        val year = detail.year
        val country = detail.country
        val background = detail.hero_image
        val res_badge = detail.resolution_badge
        val audio_badge = detail.audio_badge
        val studio = detail.studio
        val title_audio = detail.title_audio
        val sub_title = detail.title_subtitles
        // Cached for the play button; for series resetHistory may later replace it.
        contentHas = detail.playcontent.content_hash
        findViewById<TextView>(R.id.title_movie).text = title_name
        findViewById<TextView>(R.id.description).text = desc
        findViewById<TextView>(R.id.country_text_movie).text = country
        // A missing badge hides its view instead of leaving it with layout text.
        if(res_badge!=null){
            findViewById<TextView>(R.id.res_badge).text = res_badge
        }else{
            beGone(findViewById<TextView>(R.id.res_badge))
        }
        if(audio_badge!=null){
            findViewById<TextView>(R.id.audio_badge).text = audio_badge
        }else{
            beGone(findViewById<TextView>(R.id.audio_badge))
        }
        Log.d("dataload","$year ++ $desc")

        Picasso.with(applicationContext).load(background).into(findViewById<ImageView>(R.id.backgroundImage))
        findViewById<TextView>(R.id.Type_Y_movie).text = title_type
        findViewById<TextView>(R.id.year_text_movie).text = year
        val runtime = detail.runtime
        // Movies show the runtime in minutes, e.g. runtime 95 gives "95 min."; for series this
        // text is overwritten below.
        findViewById<TextView>(R.id.time_text_movie).text ="$runtime min."
        findViewById<TextView>(R.id.list_audio).text =title_audio
        findViewById<TextView>(R.id.list_subs).text =sub_title
        findViewById<TextView>(R.id.list_studios).text =studio
        // Series show the season button and row, replace the runtime text with the season count
        // (three content groups give "3 Seasons") and open the first season, so content_groups
        // must then hold at least one group.
        if(title_type=="series"){
            val seasonBtn = findViewById<ConstraintLayout>(R.id.seasons_btn)
            beVisible(seasonBtn)
            val rowSeason = findViewById<LinearLayout>(R.id.season_Ln)
            beVisible(rowSeason)
            val num_season = "${detail.content_groups.size} Seasons"
            findViewById<TextView>(R.id.time_text_movie).text = num_season
            // "refresh" makes callEpisode build the episode grid for index 0 as well as the season
            // list.
            callEpisode(detail.content_groups,detail.content_groups[0].group_title_en,0,"refresh")

        }else{
            val seasonBtn = findViewById<ConstraintLayout>(R.id.seasons_btn)
            beGone(seasonBtn)
            val rowSeason = findViewById<LinearLayout>(R.id.season_Ln)
            beGone(rowSeason)
        }
        // Only 1 counts as a favorite; any other value shows the add state, the same rule as
        // checkStatusFav.
        if(detail.is_favorite==1){
            findViewById<ImageView>(R.id.imgFavrite).setBackgroundDrawable(resources.getDrawable(R.drawable.icon_checked))
            findViewById<TextView>(R.id.textFavorite).text = getString(R.string.remove_favorite)
        }else{
            findViewById<ImageView>(R.id.imgFavrite).setBackgroundDrawable(resources.getDrawable(R.drawable.icon_add_playlist))
            findViewById<TextView>(R.id.textFavorite).text = getString(R.string.add_favorite)
        }
        findViewById<TextView>(R.id.text_play).text = detail.playcontent.play_title
        val last_percent = (detail.playcontent.last_percent)

        // A positive last_percent shows the resume progress and makes the reset button visible; at
        // zero or below their visibility is left as the layout or an earlier load set it.
        if(last_percent>0){
            findViewById<ProgressBar>(R.id.resume_progress).progress = last_percent
            beVisible(findViewById<ProgressBar>(R.id.resume_progress))
            beVisible(findViewById<ConstraintLayout>(R.id.reset_btn))
        }
        setDataPerson(detail)
        // The top layout is made visible last, after all fields are filled.
        beVisible(findViewById<ConstraintLayout>(R.id.topLayout))
    }
    /**
     * Fills the actor and genre strips; a null or empty list hides its section, and an empty
     * persons list hides both the actor and director sections.
     */
    private fun setDataPerson(detail:DataDetail){
        val person = detail.persons
        val genre = detail.categories
        Log.d ("dataPerson", "$person")
        if (person.isNullOrEmpty()) {
            beGone(findViewById<LinearLayout>(R.id.LnActor))
            beGone(findViewById<LinearLayout>(R.id.LnDirec))
        } else {
            findViewById<RecyclerView>(R.id.list_actor).apply {
                // Horizontal strips inside the scrolling page; nested scrolling is off so the
                // outer ScrollView handles vertical scrolling.
                layoutManager = LinearLayoutManager(this@DetailViewActivity, LinearLayoutManager.HORIZONTAL, false)
                adapter = MyPerson(person,context)
                isNestedScrollingEnabled = false
            }
        }
        if (genre.isNullOrEmpty()) {
            beGone(findViewById<LinearLayout>(R.id.LnGenre))
        } else {
            findViewById<RecyclerView>(R.id.list_genre).apply {
                layoutManager = LinearLayoutManager(this@DetailViewActivity, LinearLayoutManager.HORIZONTAL, false)
                adapter = GenreList(genre,context)
                isNestedScrollingEnabled = false
            }
        }
    }
    /**
     * Rebuilds the season list with seasonSelect handed to MySeason; with "refresh" it also
     * rebuilds the episode grid for position, with any other value it only moves focus to the
     * season list. A season click in MySeason comes back here with the clicked title and its
     * index.
     */
    private fun callEpisode(seasons: List<ContentGroup>,seasonSelect:String?,position:Int, refresh:String) {
        list_season = findViewById(R.id.list_season)
        if (seasonSelect != null) Log.d("LoadSeason", seasonSelect)
        list_season?.apply {
            layoutManager = LinearLayoutManager(this@DetailViewActivity, LinearLayoutManager.VERTICAL, false)
            adapter = MySeason(seasons, seasonSelect,context, object : MySeason.BtnClickListener {
                override fun onBtnClick(seasonClick: String?, i: Int) {
                    callEpisode(seasons, seasonClick, i,"refresh")
                }
            })
            if(refresh=="refresh"){
                setEpisode(seasons,position,seasonSelect)
            }else{
                list_season!!.requestFocus()
            }
        }
    }

    /**
     * Shows the episodes of seasons[position] in a four-column grid. When MyEpisodes calls
     * onkeylistiner, callEpisode runs with "no_refresh", which rebuilds the season list and
     * returns focus to it without touching this grid.
     */
    private fun setEpisode(seasons: List<ContentGroup>,position: Int,seasonSelect:String?) {
        // position must be a valid index into seasons.
        val episodes = seasons[position].content_items
        findViewById<VerticalGridView>(R.id.list_episode).apply {
            layoutManager = GridLayoutManager(this@DetailViewActivity, 4)
            adapter = MyEpisodes(episodes,applicationContext,object : MyEpisodes.setfocus{
                override fun onkeylistiner() {
                    callEpisode(seasons, seasonSelect,position,"no_refresh")
                }
            })
            isNestedScrollingEnabled = false
        }
    }
    /**
     * Toggles the favorite state through IsCallbackFavListener; a status of "added" shows the
     * remove state, and any other status, null included, shows the add state.
     */
    private fun favorite(sessionId: String?, titleId: String?) {
        IsCallbackFavListener().isCallback(sessionId,
                titleId, object : IsCallbackFavListener.CallbackListener{
            override fun proceed(status: String?) {
                if (status.equals("added")) {
                    checkStatusFav(1)
                    Utils().showToast(applicationContext, "Added to Favorites")
                } else {
                    checkStatusFav(0)
                    Utils().showToast(applicationContext, "Removed from Favorites")
                }
            }

            // A failure leaves the favorite button unchanged and only shows a toast and a log
            // entry.
            override fun errors(message: String?) {
                Utils().showToast(applicationContext, "Error $message")
                Log.d("++ErrorConnectApi++", "Error $message")
            }

        })

    }

    /**
     * Clears the watch history for the title; on success the play label becomes "Play", the
     * progress bar and reset button are hidden, and focus returns to the play button.
     */
    private fun resetHistory(sessionId: String?, titleId: String?) {
        IsCallbackResetListener().isCallback(sessionId,
                titleId, object : IsCallbackResetListener.CallbackListener{
            override fun proceed(status: String?) {
                findViewById<TextView>(R.id.text_play).text = "Play"
                beGone(findViewById<ProgressBar>(R.id.resume_progress))
                beGone(findViewById<ConstraintLayout>(R.id.reset_btn))
                findViewById<ConstraintLayout>(R.id.play_btn).requestFocus()
                if(movieDetail?.title_type=="series"){
                    /**update first content series*/
                    contentHas?.let { Log.d("First content before", it) }
                    // Series restart from the first item of the first group; the safe calls give
                    // null only where a level is null, while get(0) still needs each list to be
                    // non-empty.
                    contentHas = movieDetail?.content_groups?.get(0)?.content_items?.get(0)?.content_hash
                    contentHas?.let { Log.d("First content after", it) }
                }
            }
            override fun errors(message: String?) {
                Utils().showToast(applicationContext, "Error $message")
                Log.d("++ErrorConnectApi++", "Error $message")
            }
        })
    }

    /**
     * Uses the same 1-means-favorite rule as detailRowBuilder.
     */
    private fun checkStatusFav(statusFav:Int) {
            if (statusFav==1) {
                findViewById<ImageView>(R.id.imgFavrite).setBackgroundDrawable(resources.getDrawable(R.drawable.icon_checked))
                findViewById<TextView>(R.id.textFavorite).text = getString(R.string.remove_favorite)
            } else {
                findViewById<ImageView>(R.id.imgFavrite).setBackgroundDrawable(resources.getDrawable(R.drawable.icon_add_playlist))
                findViewById<TextView>(R.id.textFavorite).text = getString(R.string.add_favorite)
            }

    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        pressedTime = System.currentTimeMillis()
        // super's result is returned unchanged; the back key additionally calls onBackPressed.
        val retur = super.onKeyDown(keyCode,event)
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> onBackPressed()
        }
        return retur
    }

    private fun setpositionFocus() {


    }

    override fun onResume() {
        // Runs after onCreate too, so the title loads again on first start as well as each time
        // the screen comes back into view.
        super.onResume()
        detail=null
        callDataDetail()
    }
    /**
     * The on-screen back label finishes the activity directly.
     */
    fun BackPressed(){
        finish()
    }


}
