/*
 * Runs the launch screen: it checks the server's app version, then offers or demands an update, or
 * goes on to check the stored session. Control runs onCreate → checkVersion → checkSession, which
 * either calls callPackage for a stored session or logs in as a guest keyed by the device's
 * ANDROID_ID, and ends by opening MenuActivity or ProfileActivity and finishing. session_id is the
 * shared state: it is read from KEY_FILESHARE preferences, replaced after guest login, and cleared
 * when the summary call fails, so the next checkSession falls through to guest login. Updates are
 * downloaded by the inner DoAsync task and handed to the package installer through a FileProvider
 * URI.
 */
package com.elbedex.tv.leanback.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.FileProvider

import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.CheckVersion
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.LoginGuestResponse
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.checkVersion
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.KEY_USERMODE
import com.elbedex.tv.leanback.ui.page.Pagetest
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import com.elbedex.tv.leanback.ui.user.login.api.LoginApi

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : Activity() {
    /**
     * An empty string means no session, which sends checkSession to the guest-login branch; it is
     * filled from preferences in onCreate and rewritten by guest login.
     */
    private var session_id = ""
    /**
     * Kept as a reference to this activity so the inner DoAsync task can reach a Context for file
     * paths, toasts and the FileProvider.
     */
    private var mContext: SplashActivity? = this

    /**
     * Delay in milliseconds before checkSession runs when the version check finds no newer build,
     * so the splash stays visible for 3 seconds.
     */
    val SPLASH_TIME_OUT: Long = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this order
        // cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        findViewById<TextView>(R.id.version_txt).text = "168IPTV PUBLIC BETA 0.1.10"
        val sessionID = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        // A missing key yields the "" default, which leaves session_id empty.
        session_id = sessionID?.getString(KEY_SESSIONID, "").toString()
        Log.d("session_check", session_id)
        // The version check runs first, and every one of its outcomes leads on to checkSession, to
        // the download, or to finish.
        checkVersion()
    }

    /**
     * Chooses between checking an existing session and starting a guest login; callPackage calls
     * this again after clearing session_id, so that second pass always takes the guest branch.
     */
    fun checkSession() {
        if (session_id.isNotEmpty()) {
            callPackage()
        } else {
            // The device's ANDROID_ID is sent as the guest identifier, so the same device asks for
            // the same guest each time.
            val extra: String =
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val loginCallback = LoginApi.Login.loginCallback
            loginCallback.guestLogin(
                extra
            ).enqueue(object : Callback<LoginGuestResponse> {
                override fun onResponse(call: Call<LoginGuestResponse>, response: Response<LoginGuestResponse>) {
                    val apiResponse = response.body()
                    Log.e("", "post submitted to API." + apiResponse)

                    var user_mode : String? = null

                    // Both an HTTP success code and a body status of "ok" are needed; anything
                    // else shows the server's message and stays on the splash with no retry.
                    if (response.isSuccessful && response.body()?.status == "ok") {
                        session_id = response.body()?.data?.session_id.toString()
                        user_mode = response.body()?.data?.user
                        // apply() writes asynchronously, so the session and user mode are queued
                        // for storage before the menu is opened.
                        getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE).edit().apply() {
                            putString(KEY_SESSIONID, session_id)
                            putString(KEY_USERMODE, user_mode)
                            apply()
                        }
                        startActivity(
                            Intent(
                                this@SplashActivity,
                                MenuActivity::class.java
                            ).apply {
                                // CLEAR_TOP with NEW_TASK starts the menu at the top of a task,
                                // removing activities above it.
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        // Finishing stops Back from returning to the splash.
                        finish()

                    } else {
                        toast(this@SplashActivity, response.body()?.message.toString())
                    }
                }

                override fun onFailure(call: Call<LoginGuestResponse>, t: Throwable) {
                    Log.e("++Error++", t.message.toString())
                    // Shown on any transport failure of the guest login; the view is looked up by
                    // id in the current layout.
                    val snack = Snackbar.make(
                        findViewById<View>(R.id.root_viewLogin),
                        "Connecting, please wait...",
                        Snackbar.LENGTH_LONG
                    )
                    // Indefinite duration replaces LENGTH_LONG, so the bar stays until the timer
                    // changes it.
                    snack.setDuration(Snackbar.LENGTH_INDEFINITE)

                    // Runs 10 seconds with 1-second ticks that do nothing; only onFinish acts.
                    object : CountDownTimer(10000, 1000) {
                        // Callback function, fired on regular interval
                        override fun onTick(millisUntilFinished: Long) {}
                        override fun onFinish() {
                            snack.setText("Connecting failed!")
                            // Retry recreates the activity, which reruns onCreate and so the whole
                            // version and session sequence.
                            snack.setAction(R.string.retry) { recreate() }

                            // Focus moves to the snackbar so focus-based navigation can reach the
                            // retry action.
                            snack.view.requestFocus()
                        }
                    }.start()
                    snack.show()
                }
            })
        }
    }

    /**
     * Checks the stored session by asking for the account summary; success stores the user details
     * and routes by guest flag, while any failure clears the session and falls back to guest
     * login.
     */
    private fun callPackage() {
        PersonCategoryApi.PlayerCallApi.person_api.callSummary(session_id)
            .enqueue(object : Callback<Summary> {
                override fun onResponse(
                    call: Call<Summary>,
                    response: Response<Summary>
                ) {
                    var status = response.body()?.status
                    status?.let { Log.d("summary", status) }
                    var user_data = response.body()?.data
                    if (response.isSuccessful && status == "ok") {

                        var user_phone = user_data?.user_username
                        var pack_user = user_data?.`package`
                        var day_left: String?
                        if (Pagetest.myLanguageLocale == "th") {
                            day_left = user_data?.days_left_th
                        } else {
                            day_left = user_data?.days_left_en
                        }
                        var day_number = user_data?.days_left
                        var sub_language = user_data?.sub_language
                        var vod_language = user_data?.vod_language

                        // commit() writes synchronously, so these values are stored before the
                        // next activity starts.
                        val phoneuser = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE).edit()
                        phoneuser.putString("phoneuser", user_phone)
                        phoneuser.putString("packuser", pack_user)
                        phoneuser.putString("days_left", day_left)
                        phoneuser.putInt("days_left_num", day_number!!)
                        phoneuser.commit()

                        // Subtitle and audio language go to a separate preference file, not
                        // KEY_FILESHARE.
                        val sound = getSharedPreferences("SOUNDLANGE", Context.MODE_PRIVATE).edit()
                        sound.putString("sub_language", sub_language)
                        sound.putString("vod_language", vod_language)
                        sound.commit()

                        Log.d("Sound&language", sub_language + " == " + vod_language)

                        // Only a user_isguest of "1" goes to the menu; any other value, null
                        // included, opens ProfileActivity.
                        if (user_data?.user_isguest == "1") {
                            startActivity(
                                Intent(
                                    this@SplashActivity,
                                    MenuActivity::class.java
                                ).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                })
                            finish()
                        } else {
                            startActivity(
                                Intent(
                                    this@SplashActivity,
                                    ProfileActivity::class.java
                                ).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                })
                            finish()
                        }
                    } else {
                        // Reached on a non-ok status or an HTTP error; the session is dropped both
                        // in memory and in preferences.
                        session_id = ""
                        Log.d("summary no session", status + ": \u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a\u0e40\u0e0b\u0e34\u0e1f\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e44\u0e14\u0e49: \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07")

                        //CLEAR SESSION
                        val sharedPreference =
                            getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                        var editor = sharedPreference.edit()
                        editor.putString(KEY_SESSIONID, "")
                        editor.commit()

                        // With session_id now empty, this call takes the guest-login branch.
                        checkSession()
                    }
                }

                // A transport failure also discards the stored session, so a network error leads
                // to a fresh guest login, not a retry of the summary.
                override fun onFailure(call: Call<Summary>, t: Throwable) {
                    val sharedPreference =
                        getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                    var editor = sharedPreference.edit()
                    editor.putString(KEY_SESSIONID, "")
                    editor.apply()

                    session_id = ""
                    checkSession()
                }
            })
    }

    /**
     * Compares the built-in version number with the server's leanback version and picks a path: an
     * optional update, a forced update, a delayed session check, or an immediate session check
     * when the call fails or the status is not "ok".
     */
    private fun checkVersion() {
        //DO CHECK Version
        val versionCode = 10
        val checkomg = CheckVersion.UserApiUtils.check_api
        // session_id was already read from preferences in onCreate, so a stored session goes with
        // the request.
        checkomg.Checkversions(session_id).enqueue(object : Callback<checkVersion> {
            // A failed version check does not block launch; it goes straight on to the session
            // check.
            override fun onFailure(call: Call<checkVersion>, t: Throwable) {
                Log.d("Check version error", t.message.toString())
                checkSession()
            }

            override fun onResponse(
                call: Call<checkVersion>,
                response: Response<checkVersion>
            ) {
                var status = response.body()?.status
                status?.let { Log.d("Status", status) }
                if (response.isSuccessful && status == "ok") {
                    val versions_sum = response.body()?.data?.app_leanback_version
                    val update_days = response.body()?.data?.app_leanback_days_updated
                    Log.e("Versions", "Current: "+versionCode +" New Version: "+versions_sum)
                    if (versionCode < versions_sum!!) {
                        val dialogBuilder = AlertDialog.Builder(this@SplashActivity)

                        if (update_days != null) {
                            // Under 30 days since the update gives an optional update whose IGNORE
                            // button continues to checkSession; 30 or more gives a forced update
                            // whose only way out is QUIT, which finishes the activity. For example
                            // 12 days is optional and 45 is forced.
                            if (update_days < 30) {
                                // set title
                                dialogBuilder.setTitle(this@SplashActivity.getString(R.string.new_version))
                                // set message
                                dialogBuilder.setMessage(this@SplashActivity.getString(R.string.you_want_to_download))
                                // set positive button
                                dialogBuilder.setPositiveButton("INSTALL") { dialogInterface, i ->
                                    //clicked yes
                                    downloadDialog(response.body()!!.data!!.app_leanback_apk_url)
                                }
                                // set negative button
                                dialogBuilder.setNegativeButton("IGNORE") { dialogInterface, i ->
                                    //click no
                                    checkSession()
                                }
                            } else {
                                // set title
                                dialogBuilder.setTitle(this@SplashActivity.getString(R.string.new_version))
                                // set message
                                dialogBuilder.setMessage(this@SplashActivity.getString(R.string.force_update_app))
                                // set positive button
                                dialogBuilder.setPositiveButton("INSTALL") { dialogInterface, i ->
                                    //clicked yes
                                    downloadDialog(response.body()!!.data!!.app_leanback_apk_url)
                                }
                                // set negative button
                                dialogBuilder.setNegativeButton("QUIT") { dialogInterface, i ->
                                    //click no
                                    finish()
                                }
                            }
                        }

                        // show alert dialog
                        var alertDialog: AlertDialog = dialogBuilder.create()
                        alertDialog.show()

                    } else {
                        // Handler() binds to the looper of the calling thread, and the delayed
                        // checkSession runs on it after 3000 ms.
                        val handler = Handler()
                        handler.postDelayed({
                            checkSession()
                        }, SPLASH_TIME_OUT)
                    }

                } else {
                    // A non-ok status or HTTP error skips the update logic and goes straight to
                    // the session check.
                    checkSession()
                }
            }
        })
    }

    /**
     * Shows a blocking horizontal progress bar and starts DoAsync to fetch the APK at apkUrl;
     * DoAsync dismisses the dialog when it finishes.
     */
    fun downloadDialog(apkUrl: String?) {
        val progress = ProgressDialog(this)
        progress.setIndeterminate(false)
        progress.setMessage(getString(R.string.download_update))
        // Not cancelable, so the user waits until onPostExecute dismisses it.
        progress.setCancelable(false)
        // Progress is set in whole megabytes, so the bar reads full once 13 MB have been written.
        progress.setMax(13)
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progress.setProgressDrawable(resources.getDrawable(R.drawable.redprogressbar))
        progress.show()
        DoAsync(apkUrl, progress).execute()
    }

    /**
     * Downloads the APK in doInBackground, then starts the system installer from onPostExecute on
     * the main thread.
     */
    inner class DoAsync(val apkUrl: String?, val dialog: ProgressDialog) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val url = URL(apkUrl)
                Log.d("URL" , url.toString())
                val c = url.openConnection() as HttpsURLConnection
                c.requestMethod = "GET"
                c.doOutput = false
                c.connect()
                // The file goes in a subfolder of the app's own external downloads directory;
                // onPostExecute rebuilds the same path to find it.
                val PATH = File(mContext?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "168iptv")
                Log.d("pathfile" , PATH.toString())
                PATH.mkdirs()
                // FileOutputStream truncates, so each download replaces any earlier app.apk.
                val outputFile = File(PATH, "app.apk")
                Log.d("outputFile" , outputFile.toString())
                val fos = FileOutputStream(outputFile)
                val `is` = c.inputStream
                // The stream is copied in 1 KB chunks until read returns -1 at end of stream.
                val buffer = ByteArray(1024)
                var len1: Int

                while (true) {
                    Log.d("Dooooo" , "Doooo")
                    len1 = `is`.read(buffer)
                    if (len1 == -1) break
                    // Progress counts whole megabytes written so far
                    val fileSizeInMB: Int = (outputFile.length() / (1024) / (1024)).toInt()
                    dialog.setProgress(fileSizeInMB)
                    Log.d("fileSizeInMB", fileSizeInMB.toString())
                    fos.write(buffer, 0, len1)
                }
                Log.d("while" , "whileeeee")

                fos.close()
                Log.d("fos" , fos.toString())
                `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // doInBackground runs off the main thread, so the toast is posted through
                // runOnUiThread.
                mContext?.let { it.runOnUiThread { toast(it, "Update error!") } }
            }
            return null
        }

        /**
         * Runs on the main thread once doInBackground returns, whether or not the download
         * succeeded.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            val PATH: File?

            PATH = mContext?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            // The installer is only launched on API 24 (N) and above; on older releases only the
            // dialog is dismissed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                try {
                    // This must match the folder and file name written in doInBackground.
                    val apkFile = File(PATH, "168iptv/app.apk")
                    mContext?.let {
                        // The authority packageName + ".provider" must match the one the
                        // FileProvider is registered under, or getUriForFile throws.
                        val uri = FileProvider.getUriForFile(
                                it,
                                it.packageName + ".provider",
                                apkFile
                        )
                        Log.d("pathfile" , uri.toString())
                        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                        intent.setDataAndType(uri, "application/vnd.android.package-archive")
                        // The grant lets the installer open the content URI, which it cannot read
                        // otherwise.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        startActivity(intent)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Always reached, so the non-cancelable dialog closes even when no installer was
            // started.
            dialog.dismiss()
        }
    }

    /**
     * Forces a fixed density and font scale on the activity's context before any layout is
     * inflated, so the splash looks the same across screens and accessibility settings.
     */
    override fun attachBaseContext(base: Context) {
        val overrideConfiguration = base.resources.configuration
        val dm = base.resources.displayMetrics
        // Screens above 200 dpi are pinned to DENSITY_HIGH with a 1.5 scale: a 320 dpi screen is
        // laid out as 240 dpi, while a 160 dpi screen is left alone.
        if (dm.densityDpi > 200) {
            overrideConfiguration.densityDpi = DisplayMetrics.DENSITY_HIGH
            overrideConfiguration.setTo(overrideConfiguration)
            dm.density = 1.5f
            dm.setTo(dm)
        }
        // Any user font scaling, for example 1.3, is reset to 1 so text sizes in the layout are
        // not enlarged.
        if (overrideConfiguration.fontScale != 1f) {
            overrideConfiguration.fontScale = 1f
        }
        base.resources.updateConfiguration(overrideConfiguration, dm)
        // The activity is attached to a context built from the changed configuration, so its
        // resources use these overrides.
        val context = base.createConfigurationContext(overrideConfiguration)
        super.attachBaseContext(context)
    }
}
