/*
 * Shows a TV settings page with five sections: sound and language, internet speed check, version
 * check, special-content PIN and help. Clicking an entry on the left reveals that section's panel
 * and sets the others to GONE. On view creation it asks the server for the user's subtitle and
 * audio choices and marks the current ones. Its listeners post new choices back through Retrofit
 * and store them in MenuActivity's static fields, and switch the app locale by rebuilding this
 * fragment. The version section compares a number taken from VERSION_CODE with the server's, and
 * when the server's is newer it downloads an APK with DoAsync and hands it to the package
 * installer. setNavigationMenuCallback must be called before the user presses D-pad left on any
 * entry.
 */
package com.elbedex.tv.leanback.ui.setting

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.adapter.SpeedTestAdapter
import com.elbedex.tv.leanback.api.CheckVersion.UserApiUtils
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.ilnterface.TogglePinView
import com.elbedex.tv.leanback.model.SpeedTestModel
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.checkVersion
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.showDialog
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.LanguageLocale
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.PageFragmentAdapterImpl4

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hosted inside Leanback's BrowseSupportFragment through MainFragmentAdapterProvider. SoLang,
 * chInternet, chVersion, sPin and help are the five section entries.
 */
class FragmentSetting : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {
    /**
     * List for speed-test results, filled only by callSpeedTestApi after its first successful
     * response.
     */
    private var recyclerView: RecyclerView? = null
    var SoLang: TextView? = null
    var chInternet: TextView? = null
    var chVersion: TextView? = null
    var sPin: TextView? = null
    var help: TextView? = null
    var logout: TextView? = null
    /**
     * Copied from SettingViewActivity's static holder when this fragment object is constructed, so
     * a listener set there later is not seen through this field.
     */
    var togglePinView: TogglePinView? = SettingViewActivity.togglePinViews
    /**
     * Must be set through setNavigationMenuCallback before any entry receives D-pad left; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var navigationMenuCallback: NavigationMenuCallback
    /**
     * Non-null once speed-test data has loaded; callSpeedTestApi checks this so it fetches only
     * once per fragment instance.
     */
    var adapter: SpeedTestAdapter? = null

    private var lastSelectedMenu: String = ""
    /**
     * Holds the last PIN parsed from the input field.
     */
    var intText: Int? = null
    /**
     * checkVersion reads only the text after the last dot as the local build number: here "10",
     * which gives 10.
     */
    var VERSION_CODE = "PUBLIC BETA 0.1.10"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts the server fetch of the saved subtitle and audio choices. It completes
        // asynchronously, so the markers set below come from the values MenuActivity holds right
        // now. The response updates only those stored values, not the markers.
        callPackage()
        recyclerView = view.findViewById(R.id.recyclerview)
        SoLang = view.findViewById(R.id.SoLang)
        chInternet = view.findViewById(R.id.chInternet)
        chVersion = view.findViewById(R.id.chVersion)
        sPin = view.findViewById(R.id.sPin)
        help = view.findViewById(R.id.help)

        //***************Language App set&show*******************//
        LanguageLocale(activity).loadLocale()
        // Marks the current app language: selecter_ST for "th", and selecter_SE for any other
        // value, including an empty one.
        if (MenuActivity.myLanguageLocale == "th") {
            beInvisible(requireView().findViewById(R.id.selecter_SE));
            beVisible(requireView().findViewById(R.id.selecter_ST));
        } else {
            beInvisible(requireView().findViewById(R.id.selecter_ST));
            beVisible(requireView().findViewById(R.id.selecter_SE));
        }
        // Saves English as the app locale, then reloads it into MenuActivity so other screens read
        // the same value.
        requireView().findViewById<TextView>(R.id.english_A).setOnClickListener {
            LanguageLocale(activity).setLocale("en");
            MenuActivity.myLanguageLocale = LanguageLocale(activity).loadLocale()
            beInvisible(requireView().findViewById(R.id.selecter_ST));
            beVisible(requireView().findViewById(R.id.selecter_SE));
            Toast.makeText(activity, "language application : English", Toast.LENGTH_SHORT).show();
            (requireFragmentManager().beginTransaction()).apply {
                detach(this@FragmentSetting); }.commitNow()
            (requireFragmentManager().beginTransaction()).apply {
                attach(this@FragmentSetting); }.commitNow()
            // Re-applies the density cap after the locale change; see isDirectToTV.
            isDirectToTV()
        }
        // Same steps as the English option, with the Thai locale and a Thai toast.
        requireView().findViewById<TextView>(R.id.thai_A).setOnClickListener {
            LanguageLocale(activity).setLocale("th");
            MenuActivity.myLanguageLocale = LanguageLocale(activity).loadLocale()
            beInvisible(requireView().findViewById(R.id.selecter_SE));
            beVisible(requireView().findViewById(R.id.selecter_ST));
            Toast.makeText(activity, "ภาษาของแอปพลิเคชัน : ไทย", Toast.LENGTH_SHORT).show();
            (requireFragmentManager().beginTransaction()).apply {
                detach(this@FragmentSetting); }.commitNow()
            (requireFragmentManager().beginTransaction()).apply {
                attach(this@FragmentSetting); }.commitNow()
            isDirectToTV()
        }
        // Any subtitle value other than "Off" or "Thai" marks English.
        var sub = MenuActivity.subtitle
        if (sub == "Off") {
            beVisible(requireView().findViewById(R.id.selecter_off));
            beInvisible(requireView().findViewById(R.id.selecter_th));
            beInvisible(requireView().findViewById(R.id.selecter_en));
        } else if (sub == "Thai") {
            beInvisible(requireView().findViewById(R.id.selecter_off));
            beVisible(requireView().findViewById(R.id.selecter_th));
            beInvisible(requireView().findViewById(R.id.selecter_en));
        } else {
            beInvisible(requireView().findViewById(R.id.selecter_off));
            beInvisible(requireView().findViewById(R.id.selecter_th));
            beVisible(requireView().findViewById(R.id.selecter_en));
        }
        // Each subtitle option moves the marker at once, stores the choice in MenuActivity and
        // sends it to the server. The marker and stored value stay as chosen whatever the server
        // replies.
        requireView().findViewById<TextView>(R.id.off_s).setOnClickListener {
            beVisible(requireView().findViewById(R.id.selecter_off));
            beInvisible(requireView().findViewById(R.id.selecter_th));
            beInvisible(requireView().findViewById(R.id.selecter_en));
            MenuActivity.subtitle = "Off"
            callSetSubTitle("Off")
        }
        requireView().findViewById<TextView>(R.id.thai_s).setOnClickListener {
            beInvisible(requireView().findViewById(R.id.selecter_off));
            beVisible(requireView().findViewById(R.id.selecter_th));
            beInvisible(requireView().findViewById(R.id.selecter_en));
            MenuActivity.subtitle = "Thai"
            callSetSubTitle("Thai")
        }
        requireView().findViewById<TextView>(R.id.en_s).setOnClickListener {
            beInvisible(requireView().findViewById(R.id.selecter_off));
            beInvisible(requireView().findViewById(R.id.selecter_th));
            beVisible(requireView().findViewById(R.id.selecter_en));
            MenuActivity.subtitle = "English"
            callSetSubTitle("English")
        }
        // Any audio value other than "English" or "Thai" marks Soundtrack, which is also the value
        // the Soundtrack option sends.
        var aud = MenuActivity.audio

        if (aud == "English") {
            beVisible(requireView().findViewById(R.id.selecter_e));
            beInvisible(requireView().findViewById(R.id.selecter_t));
            beInvisible(requireView().findViewById(R.id.selecter_s));

        } else if (aud == "Thai") {
            beInvisible(requireView().findViewById(R.id.selecter_s));
            beVisible(requireView().findViewById(R.id.selecter_t));
            beInvisible(requireView().findViewById(R.id.selecter_e));
        } else {
            beVisible(requireView().findViewById(R.id.selecter_s));
            beInvisible(requireView().findViewById(R.id.selecter_t));
            beInvisible(requireView().findViewById(R.id.selecter_e));
        }
        // Audio options mirror the subtitle ones, but they send through setPlayerLanguage before
        // storing the choice in MenuActivity.
        requireView().findViewById<TextView>(R.id.Soundtrack).setOnClickListener {
            beVisible(requireView().findViewById(R.id.selecter_s));
            beInvisible(requireView().findViewById(R.id.selecter_t));
            beInvisible(requireView().findViewById(R.id.selecter_e));
            setPlayerLanguage("Soundtrack")
            MenuActivity.audio = "Soundtrack"
        }
        requireView().findViewById<TextView>(R.id.thai).setOnClickListener {
            beInvisible(requireView().findViewById(R.id.selecter_s));
            beVisible(requireView().findViewById(R.id.selecter_t));
            beInvisible(requireView().findViewById(R.id.selecter_e));
            setPlayerLanguage("Thai")
            MenuActivity.audio = "Thai"
        }
        requireView().findViewById<TextView>(R.id.english).setOnClickListener {
            beInvisible(requireView().findViewById(R.id.selecter_s));
            beInvisible(requireView().findViewById(R.id.selecter_t));
            beVisible(requireView().findViewById(R.id.selecter_e));
            setPlayerLanguage("English")
            MenuActivity.audio = "English"
        }

        // Initial focus goes to the first section entry so the D-pad starts inside this page.
        SoLang?.requestFocus()
        // Pressing left opens the navigation menu. Returning false leaves the event unconsumed, so
        // normal focus handling still runs. The other four entries use the same listener.
        SoLang?.setOnKeyListener { v, keyCode, event ->
            if (event?.action === KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }

        // Each entry's click shows its own marker (select to select4, in entry order) and its own
        // panel. It sets the other panels to GONE so they take no layout space.
        SoLang?.setOnClickListener {
            beVisible(requireView().findViewById(R.id.select))
            beInvisible(requireView().findViewById(R.id.select1))
            beInvisible(requireView().findViewById(R.id.select2))
            beInvisible(requireView().findViewById(R.id.select3))
            beInvisible(requireView().findViewById(R.id.select4))
            beVisible(requireView().findViewById(R.id.sound_ln))
            beGone(requireView().findViewById(R.id.checknet_ln))
            beGone(requireView().findViewById(R.id.pin_ln))
            beGone(requireView().findViewById(R.id.checkversion_ln))
            beGone(requireView().findViewById(R.id.help_ln))
        }
        chInternet?.setOnKeyListener { v, keyCode, event ->
            if (event?.action === KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }
        chInternet?.setOnClickListener {
            beInvisible(requireView().findViewById(R.id.select))
            beVisible(requireView().findViewById(R.id.select1))
            beInvisible(requireView().findViewById(R.id.select2))
            beInvisible(requireView().findViewById(R.id.select3))
            beInvisible(requireView().findViewById(R.id.select4))
            beVisible(requireView().findViewById(R.id.checknet_ln))
            beGone(requireView().findViewById(R.id.sound_ln))
            beGone(requireView().findViewById(R.id.pin_ln))
            beGone(requireView().findViewById(R.id.checkversion_ln))
            beGone(requireView().findViewById(R.id.help_ln))
            // Fetches speed-test rows on the first click only; see callSpeedTestApi.
            callSpeedTestApi()
        }
        chVersion?.setOnKeyListener { v, keyCode, event ->
            if (event?.action === KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }
        chVersion?.setOnClickListener {
            beInvisible(requireView().findViewById(R.id.select))
            beInvisible(requireView().findViewById(R.id.select1))
            beVisible(requireView().findViewById(R.id.select2))
            beInvisible(requireView().findViewById(R.id.select3))
            beInvisible(requireView().findViewById(R.id.select4))
            beVisible(requireView().findViewById(R.id.checkversion_ln))
            beGone(requireView().findViewById(R.id.checknet_ln))
            beGone(requireView().findViewById(R.id.sound_ln))
            beGone(requireView().findViewById(R.id.pin_ln))
            beGone(requireView().findViewById(R.id.help_ln))

            // Shows the full VERSION_CODE text, then asks the server whether a newer build exists.
            requireView().findViewById<TextView>(R.id.version)
                .setText(" This is version " + VERSION_CODE)
            checkVersion(VERSION_CODE)
        }
        sPin?.setOnKeyListener { v, keyCode, event ->
            if (event?.action === KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }
        sPin?.setOnClickListener {
            beInvisible(requireView().findViewById(R.id.select))
            beInvisible(requireView().findViewById(R.id.select1))
            beInvisible(requireView().findViewById(R.id.select2))
            beVisible(requireView().findViewById(R.id.select3))
            beInvisible(requireView().findViewById(R.id.select4))
            beVisible(requireView().findViewById(R.id.pin_ln))
            beGone(requireView().findViewById(R.id.sound_ln))
            beGone(requireView().findViewById(R.id.checkversion_ln))
            beGone(requireView().findViewById(R.id.checknet_ln))
            beGone(requireView().findViewById(R.id.help_ln))

            // The PIN entry toggles special content. When it is off, the confirm button is wired
            // to check a code. When it is on, one click turns it off without asking for a PIN.
            if (MenuActivity.showSpecialMov == false) {
                // Swaps the confirm button's background between the focus and default colours as a
                // visible TV focus cue.
                requireView().findViewById<TextView>(R.id.buttonConfirmPin)
                    .setOnFocusChangeListener { view, hasFocus ->
                        if (hasFocus) {
                            requireView().findViewById<TextView>(R.id.buttonConfirmPin)
                                .setBackgroundColor(getResources().getColor(R.color.color_focus))
                        } else {
                            requireView().findViewById<TextView>(R.id.buttonConfirmPin)
                                .setBackgroundColor(getResources().getColor(R.color.default_background))
                        }
                    }
                requireView().findViewById<TextView>(R.id.buttonConfirmPin).requestFocus()
                requireView().findViewById<TextView>(R.id.buttonConfirmPin).setOnClickListener {
                    // An empty field only shows a prompt. Otherwise the text is parsed and
                    // compared with the fixed code 1111. A match sets showSpecialMov to true; a
                    // mismatch sets an error on the field and returns focus to it.
                    var pinSet =
                        requireView().findViewById<EditText>(R.id.pin_spacial).getText().toString()
                    if (pinSet != "") {
                        var pinNoChange = pinSet.toInt()
                        intText = Integer.valueOf(pinNoChange)// converting to integer
                        if (intText == 1111) {
                            MenuActivity.showSpecialMov = true
                            showToast(requireContext(), "SpecialPage open", Toast.LENGTH_SHORT)
                        } else {
                            showToast(requireContext(), "Pin Code Not Correct", Toast.LENGTH_SHORT)
                            requireView().findViewById<EditText>(R.id.pin_spacial)
                                .setError(getString(R.string.pincode_wrong))
                            requireView().findViewById<EditText>(R.id.pin_spacial).requestFocus()
                        }
                    } else {
                        showToast(requireContext(), "Please Enter Pin", Toast.LENGTH_SHORT)
                    }

                }
            } else {
                MenuActivity.showSpecialMov = false
                showToast(requireActivity(), "SpecialPage close", Toast.LENGTH_SHORT)
            }
        }

        help?.setOnKeyListener { v, keyCode, event ->
            if (event?.action === KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }
        help?.setOnClickListener {
            beInvisible(requireView().findViewById(R.id.select))
            beInvisible(requireView().findViewById(R.id.select1))
            beInvisible(requireView().findViewById(R.id.select2))
            beInvisible(requireView().findViewById(R.id.select3))
            beVisible(requireView().findViewById(R.id.select4))
            beVisible(requireView().findViewById(R.id.help_ln))
            beGone(requireView().findViewById(R.id.pin_ln))
            beGone(requireView().findViewById(R.id.sound_ln))
            beGone(requireView().findViewById(R.id.checkversion_ln))
            beGone(requireView().findViewById(R.id.checknet_ln))
        }
    }

    /**
     * Process-wide holder for a TogglePinView listener, shared by every instance through these
     * accessors.
     */
    companion object {
        var togglePinViews: TogglePinView? = null

        @JvmStatic
        fun newInstance(): FragmentSetting = FragmentSetting().apply {
            arguments = Bundle()
        }

        fun getTogglePinViewListener(): TogglePinView? {
            return togglePinViews
        }

        fun setTogglePinViewListener(toggleListener: TogglePinView) {
            togglePinViews = toggleListener
        }
    }

    //****************** List_Lang. ********************//
    private fun callPackage() {
        // Reads the user's saved subtitle and audio languages for MenuActivity.sessionId. On an
        // HTTP success with status "ok", it writes both to the "SOUNDLANGE" preferences and copies
        // them into MenuActivity. Any other reply is only logged.
        var sessionId = MenuActivity.sessionId

        val apiService = PersonCategoryApi.PlayerCallApi.person_api.callSummary(sessionId)

        apiService?.enqueue(object : Callback<Summary> {

            override fun onResponse(
                call: Call<Summary>, response: Response<Summary>
            ) {

                // A null body leaves status null, so the check below fails and the else branch
                // logs.
                val status = response.body()?.status
                val data = response.body()?.data


                if (response.isSuccessful && status == "ok") {
                    val sub = data?.sub_language
                    val aud = data?.vod_language

                    // context is null once the fragment is detached, and the safe calls then skip
                    // the save. commit writes synchronously before the static fields are set.
                    val prefs: SharedPreferences? =
                        context?.getSharedPreferences("SOUNDLANGE", Context.MODE_PRIVATE)
                    val editor: SharedPreferences.Editor? = prefs?.edit()
                    editor?.putString("sub_language", sub)
                    editor?.putString("vod_language", aud)
                    editor?.commit()

                    MenuActivity.subtitle = sub!!
                    MenuActivity.audio = aud!!
                    Log.d("Sound&language", sub + " == " + aud)

                } else {
                    Log.d("check_server", status + ": ไม่สามารถเชื่อมต่อกับเซิฟเวอร์ได้: กรุณาลองใหม่อีกครั้ง")
                }
            }

            override fun onFailure(call: Call<Summary>, t: Throwable) {
                Log.d("", t.message.toString())
            }
        })
    }


    /**
     * Sends the chosen subtitle language for the current session. Any HTTP success shows the
     * body's status in a toast, and it is also logged when it is "success". HTTP errors show
     * nothing; network failures toast the error message.
     */
    private fun callSetSubTitle(selectSub: String) {
        var sessionId = MenuActivity.sessionId
        val apiService =
            PersonCategoryApi.PlayerCallApi.person_api.settingSub(sessionId, selectSub)

        apiService?.enqueue(object : Callback<Summary> {

            override fun onResponse(
                call: Call<Summary>, response: Response<Summary>,
            ) {
                if (response.isSuccessful) {
                    if (response.body()?.status == "success") {
                        Log.d("Set_sub", response.body()?.status.toString())
                    }
                    // The elvis return ends the callback without a toast when the fragment has
                    // lost its context before the reply arrives.
                    Toast.makeText(
                        context ?: return,
                        response.body()?.status.toString() + " : ",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<Summary>, t: Throwable) {
                Toast.makeText(context ?: return, t.message, Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Same request-and-toast flow as callSetSubTitle, used for the audio track language.
     */
    private fun setPlayerLanguage(lang_select: String) {
        var sessionId = MenuActivity.sessionId
        val apiService =
            PersonCategoryApi.PlayerCallApi.person_api.settingLanguage(sessionId, lang_select)

        apiService?.enqueue(object : Callback<Summary> {

            override fun onResponse(
                call: Call<Summary>, response: Response<Summary>,
            ) {
                if (response.isSuccessful) {
                    if (response.body()?.status == "success") {
                        Log.d("Set_Lang", response.body()?.status.toString())
                    }
                    Toast.makeText(
                        context ?: return,
                        response.body()?.status.toString() + " : ",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<Summary>, t: Throwable) {
                Toast.makeText(context ?: return, t.message, Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Puts focus back on the first entry for callers returning to this page; does nothing before
     * the view has been created.
     */
    fun onfocus() {
        if (SoLang != null) {
            SoLang?.requestFocus()
        }
    }

    /**
     * Must run before any D-pad-left press, because the key listeners call the callback without a
     * check.
     */
    fun setNavigationMenuCallback(callback: NavigationMenuCallback) {
        navigationMenuCallback = callback
    }

    /**
     * Leanback asks for this adapter to host the page; it wraps a newly built FragmentSetting in
     * PageFragmentAdapterImpl4.
     */
    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return PageFragmentAdapterImpl4(
            FragmentSetting()
        )

    }

    /**
     * Shows a non-cancelable horizontal progress dialog with a maximum of 10, then starts DoAsync.
     * DoAsync raises the progress in whole megabytes and dismisses the dialog when it ends.
     */
    fun downloadDialog(apkUrl: String?) {
        val dialog = ProgressDialog(context)
        dialog.isIndeterminate = false
        dialog.setMessage(getString(R.string.download_update))
        dialog.setCancelable(false)
        dialog.max = 10
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setProgressDrawable(resources.getDrawable(R.drawable.redprogressbar))
        dialog.show()
        DoAsync(apkUrl, dialog).execute()
    }

    /**
     * For VERSION_CODE "PUBLIC BETA 0.1.10", substringAfterLast gives "10", so current_version is
     * 10. The server's app_leanback_version is parsed as a Long: a value of 11 triggers the update
     * offer, while 10 or less shows the up-to-date toast. A non-ok reply or a network failure does
     * nothing.
     */
    private fun checkVersion(version_code: String) {
        var current_version = version_code.substringAfterLast(".").toLong()
        var newVersion: Long? = null
        var mySession = MenuActivity.sessionId

        UserApiUtils.check_api.Checkversions(mySession)
            ?.enqueue(object :
                Callback<checkVersion> {

                override fun onResponse(
                    call: Call<checkVersion>,
                    response: Response<checkVersion>,
                ) {

                    var status = response.body()?.status

                    if (response.isSuccessful && status.equals("ok")) {

                        newVersion = response.body()?.data?.app_leanback_version?.toLong()

                        Log.e(
                            "Versions",
                            "Current: " + current_version + " New Version: " + newVersion
                        );
                        Log.d("URL", response.body()!!.data.app_leanback_apk_url);

                        if (current_version < newVersion!!) {

                            // The dialog opens after 500 ms. The isAdded check stops it if the
                            // fragment has left its activity by then, when getString and context
                            // are no longer usable.
                            Handler().postDelayed({
                                if (!isAdded) return@postDelayed
                                showDialog(
                                    context,
                                    getString(R.string.new_version),
                                    getString(R.string.you_want_to_download)
                                ) { dialog, which ->
                                    dialog.dismiss()
                                    // The positive action dismisses the prompt and starts the APK
                                    // download from the URL in the same response.
                                    downloadDialog(response.body()!!.data.app_leanback_apk_url)
                                }

                            }, 500)

                        } else {
                            showToast(context, "Already latest version!", Toast.LENGTH_SHORT)
                        }

                    }
                }

                override fun onFailure(call: Call<checkVersion>, t: Throwable) {}

            })

    }

    /**
     * Downloads the APK off the main thread, then hands it to the installer. As an inner class it
     * reads the fragment's context and activity, which are null if the fragment has been detached
     * by then.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DoAsync(val apkUrl: String?, val dialog: ProgressDialog) :
        AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val url = URL(apkUrl);
                Log.d("URL", url.toString());

                val c = url.openConnection() as HttpsURLConnection;
                c.requestMethod = "GET";
                c.doOutput = false;
                c.connect();

                // Saves into the app's external Downloads directory as elbedex/app.apk. mkdirs
                // creates the folder on first use, and FileOutputStream replaces any earlier file
                // of the same name.
                val file = File(context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "elbedex")
                Log.d("pathfile", file.toString())
                file.mkdirs();

                val outputFile = File(file, "app.apk");
                Log.d("outputFile", outputFile.toString())
                val fos = FileOutputStream(outputFile);

                val inputStream = c.inputStream;

                // Copies 1 KB at a time until read returns -1 at the end of the stream.
                val buffer = ByteArray(1024)
                var len1: Int
                while (true) {
                    len1 = inputStream?.read(buffer)!!
                    if (len1 == -1) {
                        break
                    }
                    // Progress is whole megabytes written so far, read from the file length before
                    // this chunk is written. For example, 5,242,880 bytes gives 5, so the bar with
                    // a maximum of 10 fills at 10 MB.
                    dialog.progress = ((outputFile.length() / 1024 / 1024).toInt())
                    fos.write(buffer, 0, len1)
                }
                Log.d("while", "whileeeee")

                fos.close();
                Log.d("fos", fos.toString())
                inputStream.close();

            } catch (e: IOException) {
                // An IOException while connecting, creating the file or copying ends the copy and
                // shows a toast on the UI thread. onPostExecute still runs afterwards.
                e.printStackTrace();
                activity?.runOnUiThread { context?.toast("Update error!") }
            }
            return null
        }

        /**
         * Waits two seconds, then, on Android N and later, builds a content URI for the downloaded
         * file through FileProvider and starts the installer with read and write grants. On older
         * versions no install starts. The dialog is dismissed in both cases.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            Handler().postDelayed({
                var path: File? = null
                val pathFile =
                    context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        path = File(pathFile, "elbedex/" + "app.apk")
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    if (context != null && path != null) {
                        // The authority is the package name plus ".provider", so a FileProvider
                        // with that authority covering this directory must be declared; otherwise
                        // getUriForFile throws.
                        val photoURI = FileProvider.getUriForFile(
                            context!!,
                            context!!.packageName + ".provider", path
                        )
                        Log.d("pathfile", photoURI.toString())

                        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                        intent.setDataAndType(photoURI, "application/vnd.android.package-archive")
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(intent)
                    }
                }
                dialog.dismiss();
            }, 2000)
        }
    }

    /**
     * Fetches speed-test rows only while adapter is null, so repeat clicks reuse the loaded list.
     * A "success" reply fills the RecyclerView with a vertical list. Any other reply shows an
     * error toast, and a network failure is silent.
     */
    private fun callSpeedTestApi() {
        if (adapter == null) {
            val apiService = UserApiUtils.check_api.speedTestApi(MenuActivity.sessionId)

            apiService?.enqueue(object : Callback<SpeedTestModel> {
                override fun onResponse(
                    call: Call<SpeedTestModel>,
                    response: Response<SpeedTestModel>
                ) {
                    val dataArray = response.body()?.data
                    if (response.isSuccessful && response.body()?.status == "success") {
                        adapter = SpeedTestAdapter(
                            dataArray
                        )
                        recyclerView!!.layoutManager =
                            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                        recyclerView!!.adapter = adapter
                        adapter!!.notifyDataSetChanged()
                    } else {
                        context?.toast("ไม่สามารถดึงข้อมูลจากเซิฟเวอร์ได้กรุณาลองใหม่อีกครั้ง")
                    }
                }

                override fun onFailure(call: Call<SpeedTestModel>, t: Throwable) {
                }
            })
        }
    }

    /**
     * Caps screen density for this app's resources. A display above 200 dpi is treated as 240 dpi
     * with scale 1.5, so 320 dpi becomes 240. A display of 200 dpi or less keeps its own values.
     * The changed metrics and configuration are written back through updateConfiguration so later
     * resource lookups use them. Always returns true.
     */
    private fun isDirectToTV(): Boolean {
        val metrics = DisplayMetrics() // Dimensions
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val configuration: Configuration = resources.configuration
        val res: Resources = resources
        val dm: DisplayMetrics = res.displayMetrics
        val density: Float
        val densityDpi: Int
        if (metrics.densityDpi > 200) {
            densityDpi = 240
            density = 1.5f
        } else {
            densityDpi = metrics.densityDpi
            density = metrics.density
        }
        dm.densityDpi = densityDpi
        dm.density = density
        configuration.densityDpi = densityDpi
        dm.setTo(dm)
        configuration.setTo(configuration)
        resources.updateConfiguration(configuration, dm)
        return true
    }
}
