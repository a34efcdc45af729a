/*
 * Shows a full-screen settings screen with five menu entries, each of which shows its own panel
 * and marker and hides the other four. The internet entry loads speed-test rows into the list
 * once, and the two language entries post a player language choice. The version entry compares the
 * built-in version suffix with the server's and may start an update, which runs checkVersion, then
 * downloadDialog, then DoAsync, which saves the APK and opens the system installer. The pin entry
 * either checks a typed code to set PageHome.showSpecialMov, or clears MenuActivity.showSpecialMov
 * and calls closePinView on the shared listener. Every request sends MenuActivity.sessionId.
 */
package com.elbedex.tv.leanback.ui.setting

import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.adapter.SpeedTestAdapter
import com.elbedex.tv.leanback.api.CheckVersion
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.ilnterface.TogglePinView
import com.elbedex.tv.leanback.model.SpeedTestModel
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.checkVersion
import com.elbedex.tv.leanback.model.showDialog
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.PageHome
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingViewActivity : FragmentActivity() {
    /**
     * Only the text after the last dot is compared with the server version, so "PUBLIC BETA
     * 0.1.10" counts as 10. The value must end in digits, or toLong throws when the version entry
     * is clicked.
     */
    var VERSION_CODE:String = "PUBLIC BETA 0.1.10"
    private var recyclerView: RecyclerView? = null
    var SoLang: TextView? = null
    var chInternet: TextView? = null
    var chVersion: TextView? = null
    var sPin: TextView? = null
    var help: TextView? = null
    var intText:Int?=null
    var logout: TextView? = null
    var adapter: SpeedTestAdapter? = null
    /**
     * Copies the companion listener when the activity instance is created, so the companion must
     * be set before that to enable the close path. A later setTogglePinViewListener does not
     * update this field, while the close itself reads the companion.
     */
    var togglePinView: TogglePinView? = togglePinViews
    private var lastSelectedMenu = ""
    /**
     * Held in the companion, so the listener is shared by every instance of this activity and
     * stays set after any one of them is destroyed.
     */
    companion object {
        var togglePinViews: TogglePinView? = null
        fun getTogglePinViewListener(): TogglePinView? {
            return togglePinViews
        }
        fun setTogglePinViewListener(toggleListener: TogglePinView) {
            togglePinViews = toggleListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_setting)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        SoLang = findViewById<TextView>(R.id.SoLang)
        chInternet = findViewById<TextView>(R.id.chInternet)
        chVersion = findViewById<TextView>(R.id.chVersion)
        sPin = findViewById<TextView>(R.id.sPin)
        help = findViewById<TextView>(R.id.help)
        findViewById<TextView>(R.id.back).setOnClickListener {
           onBackPressed()
        }
        // All five menu handlers follow the same scheme: SoLang goes with select and sound_ln,
        // chInternet with select1 and checknet_ln, chVersion with select2 and checkversion_ln,
        // sPin with select3 and pin_ln, help with select4 and help_ln. Exactly one marker and one
        // panel are left visible, so adding a panel means updating every handler.
        if (SoLang !=null){
            SoLang!!.setOnClickListener{
                findViewById<ImageView>(R.id.select).beVisible()
                findViewById<ImageView>(R.id.select1).beInvisible()
                findViewById<ImageView>(R.id.select2).beInvisible()
                findViewById<ImageView>(R.id.select3).beInvisible()
                findViewById<ImageView>(R.id.select4).beInvisible()
                findViewById<LinearLayout>(R.id.sound_ln).beVisible()
                findViewById<LinearLayout>(R.id.checknet_ln).beGone()
                findViewById<LinearLayout>(R.id.pin_ln).beGone()
                findViewById<LinearLayout>(R.id.checkversion_ln).beGone()
                findViewById<LinearLayout>(R.id.help_ln).beGone()

            }
        }
        if (chInternet !=null){
            chInternet!!.setOnClickListener{
                findViewById<ImageView>(R.id.select).beInvisible()
                findViewById<ImageView>(R.id.select1).beVisible()
                findViewById<ImageView>(R.id.select2).beInvisible()
                findViewById<ImageView>(R.id.select3).beInvisible()
                findViewById<ImageView>(R.id.select4).beInvisible()
                findViewById<LinearLayout>(R.id.checknet_ln).beVisible()
                findViewById<LinearLayout>(R.id.sound_ln).beGone()
                findViewById<LinearLayout>(R.id.pin_ln).beGone()
                findViewById<LinearLayout>(R.id.checkversion_ln).beGone()
                findViewById<LinearLayout>(R.id.help_ln).beGone()
                // Fetches only while adapter is null, so opening this panel again shows the first
                // list that loaded.
                callSpeedTestApi()

            }
        }
        if (chVersion !=null){
            chVersion!!.setOnClickListener{
                findViewById<ImageView>(R.id.select).beInvisible()
                findViewById<ImageView>(R.id.select1).beInvisible()
                findViewById<ImageView>(R.id.select2).beVisible()
                findViewById<ImageView>(R.id.select3).beInvisible()
                findViewById<ImageView>(R.id.select4).beInvisible()
                findViewById<LinearLayout>(R.id.checkversion_ln).beVisible()
                findViewById<LinearLayout>(R.id.checknet_ln).beGone()
                findViewById<LinearLayout>(R.id.sound_ln).beGone()
                findViewById<LinearLayout>(R.id.pin_ln).beGone()
                findViewById<LinearLayout>(R.id.help_ln).beGone()
                // The label shows the full version string, while the check below uses only its
                // numeric suffix.
                findViewById<TextView>(R.id.version).setText(" This is version $VERSION_CODE")
                checkVersion(VERSION_CODE)
            }
        }

        if (sPin !=null){
            sPin!!.setOnClickListener{
                findViewById<ImageView>(R.id.select).beInvisible()
                findViewById<ImageView>(R.id.select1).beInvisible()
                findViewById<ImageView>(R.id.select2).beInvisible()
                findViewById<ImageView>(R.id.select3).beVisible()
                findViewById<ImageView>(R.id.select4).beInvisible()
                findViewById<LinearLayout>(R.id.pin_ln).beVisible()
                findViewById<LinearLayout>(R.id.sound_ln).beGone()
                findViewById<LinearLayout>(R.id.checkversion_ln).beGone()
                findViewById<LinearLayout>(R.id.checknet_ln).beGone()
                findViewById<LinearLayout>(R.id.help_ln).beGone()
                // Read on every click, so the pin panel switches behaviour once the flag has been
                // set. While the flag is false, each click attaches the listeners again and
                // replaces the earlier ones.
                if (!PageHome.showSpecialMov) {
                    findViewById<TextView>(R.id.buttonConfirmPin).setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            findViewById<TextView>(R.id.buttonConfirmPin).setBackgroundColor(
                                resources.getColor(
                                    R.color.color_focus
                                )
                            )
                        } else {
                            findViewById<TextView>(R.id.buttonConfirmPin).setBackgroundColor(
                                resources.getColor(
                                    R.color.default_background
                                )
                            )
                        }
                    }
                    findViewById<TextView>(R.id.buttonConfirmPin).setOnClickListener {
                        val pinSpecial = findViewById<EditText>(R.id.pin_spacial).text
                        // Only non-empty text reaches toInt, which throws NumberFormatException if
                        // the text is not a valid Int.
                        if (pinSpecial.toString() != "") {
                            intText = pinSpecial.toString().toInt()
                            if (intText == 1111) {
                                // Setting the flag sends the next sPin click to the else branch
                                // below.
                                PageHome.showSpecialMov = true
                                showToast(this, "SpecialPage open", Toast.LENGTH_SHORT)

                            } else {
                                showToast(this, "Pin Code Not Correct", Toast.LENGTH_SHORT)
                                findViewById<EditText>(R.id.pin_spacial).error =
                                    getString(R.string.pincode_wrong)
                                findViewById<EditText>(R.id.pin_spacial).requestFocus()
                            }
                        } else {
                            showToast(this, "Please Enter Pin", Toast.LENGTH_SHORT)

                        }

                    }
                }
                else{
                    // Closing happens only if a listener was present when this activity was
                    // created. It clears the flag on MenuActivity, not the PageHome flag that was
                    // checked above.
                    if (togglePinView!=null){
                        MenuActivity.showSpecialMov = false
                        getTogglePinViewListener()?.closePinView()
                    }
                }
            }
        }
        if (help !=null){
            help!!.setOnClickListener{
                findViewById<ImageView>(R.id.select).beInvisible()
                findViewById<ImageView>(R.id.select1).beInvisible()
                findViewById<ImageView>(R.id.select2).beInvisible()
                findViewById<ImageView>(R.id.select3).beInvisible()
                findViewById<ImageView>(R.id.select4).beVisible()
                findViewById<LinearLayout>(R.id.help_ln).beVisible()
                findViewById<LinearLayout>(R.id.pin_ln).beGone()
                findViewById<LinearLayout>(R.id.sound_ln).beGone()
                findViewById<LinearLayout>(R.id.checkversion_ln).beGone()
                findViewById<LinearLayout>(R.id.checknet_ln).beGone()

            }
        }
        // The Soundtrack and thai rows move their own selecter markers and send the literal
        // strings "Soundtrack" or "Thai" to the server.
        findViewById<TextView>(R.id.Soundtrack).setOnClickListener{
            findViewById<ImageView>(R.id.selecter_s).beVisible()
            findViewById<ImageView>(R.id.selecter_t).beInvisible()
            setPlayerLanguage("Soundtrack")
        }

        findViewById<TextView>(R.id.thai).setOnClickListener{
            findViewById<ImageView>(R.id.selecter_s).beInvisible()
            findViewById<ImageView>(R.id.selecter_t).beVisible()
            setPlayerLanguage("Thai")

        }
    }
    private fun setPlayerLanguage(lang_select:String) {
        // The request is enqueued, and Retrofit on Android delivers its callbacks on the main
        // thread, so the toasts below may touch the UI.
        val call = PersonCategoryApi.PlayerCallApi.person_api.settingLanguage(MenuActivity.sessionId,lang_select)
        call.enqueue(object : Callback<Summary> {
            override fun onResponse(call: Call<Summary>, response: Response<Summary>) {
                if (response.isSuccessful) {
                    if (response.body()?.status == "success" ) {
                        response.body()?.status?.let { Log.d("Set_Lang", it) }
                    }
                    // Shown for any 2xx response, whatever the status value, as the status
                    // followed by " : ". A missing body shows "null : ". A non-2xx response shows
                    // nothing.
                    Toast.makeText(this@SettingViewActivity, response.body()?.status.toString() + " : ", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<Summary>, t: Throwable) {
                Toast.makeText(this@SettingViewActivity, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }
    private fun callSpeedTestApi() {
        //for first time open
        if (adapter == null) {
            val call = CheckVersion.UserApiUtils.check_api.speedTestApi(MenuActivity.sessionId)
            call.enqueue(object : Callback<SpeedTestModel> {
                override fun onResponse(call: Call<SpeedTestModel>, response: Response<SpeedTestModel>) {
                    // data is read before the checks run. The adapter is built only when the HTTP
                    // call succeeds and status equals "success".
                    val arrayList = response.body()?.data
                    if (response.isSuccessful && response.body()?.status == "success") {
                        adapter = SpeedTestAdapter(arrayList)
                        // The layout manager is attached together with the first adapter, so the
                        // list has no layout manager until a load succeeds.
                        recyclerView!!.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
                        recyclerView!!.adapter = adapter
                        adapter!!.notifyDataSetChanged()
                    }else {
                        this@SettingViewActivity.toast("ไม่สามารถดึงข้อมูลจากเซิฟเวอร์ได้กรุณาลองใหม่อีกครั้ง")
                    }
                }
                // Failures are ignored and adapter stays null, so the next click on chInternet
                // sends the request again.
                override fun onFailure(call: Call<SpeedTestModel>, t: Throwable) {
                }

            })
        }

    }
    private fun checkVersion(version_code: String) {
        // Computed before the request. For "PUBLIC BETA 0.1.10", substringAfterLast gives "10",
        // which becomes 10L.
        val current_version = version_code.substringAfterLast(".").toLong()
        val call = CheckVersion.UserApiUtils.check_api.Checkversions(MenuActivity.sessionId)
        call.enqueue(object : Callback<checkVersion> {
            override fun onResponse(call: Call<checkVersion>, response: Response<checkVersion>) {
                var  new_version:Long?=null
                val status = response.body()?.status
                // This endpoint expects status "ok", while the speed test expects "success".
                if (response.isSuccessful && status == "ok"){
                    // The server value is parsed as a Long, so the comparison is numeric. With a
                    // current version of 10, a server value of "11" offers the update, and "10" or
                    // "9" does nothing.
                    new_version = response.body()?.data?.app_leanback_version?.toLong()
                    Log.e("Versions", "Current: "+current_version + " New Version: "+new_version)
                    if (current_version < new_version!!) {
                        // Handler() binds to the looper of the callback thread, so the prompt
                        // appears on the main thread 2000 ms after the response.
                        Handler().postDelayed({
                            showDialog(this@SettingViewActivity,getString(R.string.new_version),getString(R.string.you_want_to_download)
                            ) { dialog, _ ->
                                dialog.dismiss()
                                // Confirming the dialog hands the APK URL from the same response
                                // to the download.
                                downloadDialog(response.body()!!.data.app_leanback_apk_url)
                            }
                        }, 2000)
                    }
                }
            }
            override fun onFailure(call: Call<checkVersion>, t: Throwable) {
            }
        })
    }
    /**
     * The progress dialog cannot be cancelled by the user and counts whole megabytes up to max 24.
     * It is dismissed only in DoAsync's onPostExecute.
     */
    fun downloadDialog(apkUrl:String?) {
        val progressBar = ProgressDialog(this)
        progressBar.isIndeterminate = false
        progressBar.setMessage(getString(R.string.download_update))
        progressBar.setCancelable(false)
        progressBar.max = 24
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressBar.setProgressDrawable(resources.getDrawable(R.drawable.redprogressbar))
        progressBar.show()

        DoAsync(apkUrl,progressBar).execute()
    }
    /**
     * An inner class, so the task can reach the activity's getExternalFilesDir, toast and
     * startActivity, and it keeps a reference to the activity while it runs.
     */
    inner class DoAsync(
        val apkUrl: String?,
        val dialog: ProgressDialog
    ) :AsyncTask<Void, Void, Void>(){
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val url = URL(apkUrl)
                Log.d("URL", url.toString())
                val c = url.openConnection() as HttpsURLConnection
                c.requestMethod = "GET"
                c.doOutput = false
                c.connect()
                // App-specific external storage, which apps can write to from API 19 on without a
                // storage permission.
                val PATH = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                val file = File(PATH, "elbedex")
                Log.d("pathfile",file.toString())
                file.mkdirs()
                // Uses a fixed name, so each download overwrites the last one. onPostExecute
                // rebuilds the same path, "elbedex/app.apk", so the two must stay in sync.
                val outputFile = File(file, "app.apk")
                Log.d("outputFile", outputFile.toString())
                val fos = FileOutputStream(outputFile)
                val inputStream = c.inputStream

                // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
                val buffer = ByteArray(1024)
                var len1 = 0
                while (true) {
                    Log.d("Dooooo", "Doooo")
                    len1 = inputStream.read(buffer)
                    if (len1 == -1){
                        Log.d("while", "whileeeee")
                        break
                    }
                    // Measured from the file size before the current chunk is written, so progress
                    // trails by one chunk. For example, 3,145,728 bytes gives 3145728/1024/1024 =
                    // 3. Integer division floors partial megabytes.
                    val fileSizeInMB =(outputFile.length()/1024) / 1024
                    dialog.progress = fileSizeInMB.toInt()
                    Log.d("fileSizeInMB", fileSizeInMB.toString())
                    fos.write(buffer, 0, len1)

                }
                fos.close()
                Log.d("fos", fos.toString())
                inputStream.close()

            } catch (e: IOException) {
                e.printStackTrace()
                this@SettingViewActivity.toast("Update error!")

            }
            return null
        }
        /**
         * Runs on the main thread after doInBackground returns, and goes ahead whether or not an
         * IOException was caught.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Waits 2000 ms before opening the installer.
            Handler().postDelayed({
                val path= getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                var file:File? = null
                try {
                    file = File(path, "elbedex/app.apk")
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // The installer is launched only on API 24 and above. On older versions this block
                // only dismisses the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && file != null) {
                    // The authority packageName + ".provider" must match a FileProvider declared
                    // in the manifest, and its paths must cover the downloads folder. Otherwise
                    // getUriForFile throws IllegalArgumentException.
                    val apkUri = FileProvider.getUriForFile(this@SettingViewActivity, this@SettingViewActivity.packageName + ".provider",file)
                    Log.d("pathfile", apkUri.toString())
                    val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                    // The grant flags let the installer read the content URI, which it could not
                    // open without them.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    startActivity(intent)
                }

                // Dismissed inside the delayed block, so the progress dialog stays on screen for
                // the whole 2000 ms wait.
                dialog.dismiss()
            },2000)

        }
    }

    private fun fragmentReplacer(res: Int, fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(res, fragment)
        transaction.commit()
    }
}
