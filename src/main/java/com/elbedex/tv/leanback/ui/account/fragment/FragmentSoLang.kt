/*
 * Shows three settings buttons: the app language, the player language stored on the server, and a
 * sound format kept in the default SharedPreferences under "use_5.1". onCreate must run first
 * because it takes the session id from the fragment arguments, and both API calls use that id.
 * onViewCreated then binds the buttons, starts the asynchronous summary request that labels the
 * player-language button, and attaches click and focus handlers. The player-language dialog posts
 * the choice back to the server, and the button label and preselected index change only when the
 * server answers "success".
 */
package com.elbedex.tv.leanback.ui.account.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.LanguageLocale
import com.elbedex.tv.leanback.ui.account.langplayer
import com.elbedex.tv.leanback.ui.page.Pagetest
import com.elbedex.tv.leanback.ui.setting.SettingViewActivity

import java.util.Locale

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Key shared by newInstance, which writes the session, and onCreate, which reads it back.
 */
private const val ARG_PARAM1 = "session"

class FragmentSoLang : Fragment() {
    /**
     * Null until onCreate finds a "session" argument; passed unchanged to both server calls.
     */
    private var session_id: String? = null
    /**
     * Index preselected in the app-language dialog; set to 1 only when the default locale is Thai,
     * and never reset afterwards.
     */
    private var checkItem = 0
    /**
     * Index preselected in the player-language dialog; starts at 0 and changes only after the
     * server accepts a choice, not from the summary response.
     */
    private var checkItemLanguagePlayer = 0

    /**
     * These buttons are lateinit, so touching one before onViewCreated assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var  btnSoundFormat : AppCompatButton
    lateinit var  btnSetLangPlayer : AppCompatButton
    lateinit var  btnMxPlayer : AppCompatButton

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both buttons must be assigned before the calls below, since setdetail's callback,
        // btnChangeLanguage and toggleSoundFormat all use them.
        btnSetLangPlayer = view.findViewById(R.id.btn_languagePlayer)
        btnSoundFormat = view.findViewById(R.id.btn_audioFormat)

        // Returns at once; the player-language label is filled in later, when the response
        // arrives.
        setdetail(session_id)
        btnChangeLanguage()

        toggleSoundFormat()
        // Each button multiplies its background by the light colour while it has focus and by the
        // normal colour when it loses focus.
        view.findViewById<AppCompatButton>(R.id.btn_language)
            .onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                requireView().findViewById<AppCompatButton>(R.id.btn_language).background.setColorFilter(
                    resources.getColor(R.color.colorPrimaryLight),
                    PorterDuff.Mode.MULTIPLY
                )
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btn_language).background.setColorFilter(
                    resources.getColor(R.color.colorButtonNormal),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }
        // Gives the language button its first focus after its listener exists, so the listener can
        // tint it.
        view.findViewById<AppCompatButton>(R.id.btn_language).requestFocus()


        btnSetLangPlayer.onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {

                requireView().findViewById<AppCompatButton>(R.id.btn_languagePlayer).background.setColorFilter(
                    resources.getColor(R.color.colorPrimaryLight),
                    PorterDuff.Mode.MULTIPLY
                )
            } else {

                requireView().findViewById<AppCompatButton>(R.id.btn_languagePlayer).background.setColorFilter(
                    resources.getColor(R.color.colorButtonNormal),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }

        btnSoundFormat.onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {

                requireView().findViewById<AppCompatButton>(R.id.btn_audioFormat).background.setColorFilter(
                    resources.getColor(R.color.colorPrimaryLight),
                    PorterDuff.Mode.MULTIPLY
                )
            } else {

                requireView().findViewById<AppCompatButton>(R.id.btn_audioFormat).background.setColorFilter(
                    resources.getColor(R.color.colorButtonNormal),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Requests the account summary and, on an HTTP success whose status is "ok", copies
     * vod_language into the shared langplayer and the button text. A null data or vod_language
     * becomes the text "null" through toString().
     */
    private fun setdetail(session: String?) {
        PersonCategoryApi.PlayerCallApi.person_api.callSummary(session).enqueue(object : Callback<Summary?> {
            override fun onResponse(call: Call<Summary?>, response: Response<Summary?>) {
                if (response.isSuccessful) {
                    if (response.body()?.status == "ok") {
                        val data = response.body()?.data
                        langplayer = data?.vod_language.toString()
                        btnSetLangPlayer.text = langplayer
                    }
                }
            }

            override fun onFailure(call: Call<Summary?>, t: Throwable) {
                // The `?: return` skips the toast when the fragment is no longer attached to a
                // context.
                Toast.makeText(context ?: return, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }


    /**
     * Labels the button from "use_5.1", where a missing key counts as true and shows "5.1", then
     * makes each click flip the stored value.
     */
    private fun toggleSoundFormat(){
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()


        if (sharedPreferences.getBoolean("use_5.1", true)) {
            // Sound format = 5.1
            Log.d("5.1", "ON")
            btnSoundFormat.text = "5.1"
        }else{
            Log.d("5.1", "OFF")
            btnSoundFormat.text = "Stereo"
        }

        btnSoundFormat.setOnClickListener {
            // The value is read again on every click, so it reflects the last apply(); apply()
            // updates memory at once and writes to disk in the background.
            if (sharedPreferences.getBoolean("use_5.1", true)){
                Log.d("5.1", "OFF")
                btnSoundFormat.text = "Stereo"
                editor.putBoolean("use_5.1", false)
                editor.apply()
            }else{
                Log.d("5.1", "ON")
                btnSoundFormat.text = "5.1"
                editor.putBoolean("use_5.1", true)
                editor.apply()
            }
        }
    }
    /**
     * Wires the app-language button through the fragment's view, which is already set during
     * onViewCreated, and wires the player-language button to its dialog.
     */
    private fun btnChangeLanguage(){
        view?.findViewById<AppCompatButton>(R.id.btn_language)?.setOnClickListener {
            //check current language
            if (Locale.getDefault().language == "th"){
                checkItem = 1
            }
            showChangeLanguageDialog(checkItem)
        }
        btnSetLangPlayer.setOnClickListener {
            showChangeLanguagePlayerDialog()
        }
    }

    /**
     * The parameter shadows the checkItem field and only chooses the preselected row.
     */
    private fun showChangeLanguageDialog(checkItem:Int){

        val mBuilder = AlertDialog.Builder(requireView().context, R.style.MyDialogTheme)
        mBuilder.setTitle("Choose Language...")
        // The list has one entry, so a tap always reports which = 0.
        val listItems1 = arrayOf("English")
        mBuilder.setSingleChoiceItems(listItems1,checkItem) {
                dialog, which ->
            var selectItem = listItems1[which]
            if (which == 0){
                showToast(requireView().context ,selectItem,Toast.LENGTH_SHORT)
                // Saves "en", reloads it into Pagetest.myLanguageLocale, notifies the settings
                // listener if one is registered, and then recreates the activity so its resources
                // load again.
                LanguageLocale(view?.context).setLocale("en")
                Pagetest.myLanguageLocale = LanguageLocale(activity).loadLocale();

                SettingViewActivity.getTogglePinViewListener()?.setlang()
                activity?.recreate()

            }
            dialog.dismiss()
        }

        val mDialog = mBuilder.create()
        mDialog.show()
    }

    private fun showChangeLanguagePlayerDialog() {
        // The chosen label is sent to the server as the language and shown on the button; its
        // index becomes the next preselection.
        val listItems1 = arrayOf("Soundtrack", "Thai")
        val mBuilder = AlertDialog.Builder(requireView().context, R.style.MyDialogTheme)
        .setTitle("Choose Language In Player")
            .setSingleChoiceItems(listItems1,checkItemLanguagePlayer
            ) { dialog, which ->
                val selectItem = listItems1[which]
                // Both branches pass the label and its index, e.g. tapping "Thai" sends ("Thai",
                // 1).
                when (which) {
                    0 -> {
                        setPlayerLanguage(selectItem , which)
                    }

                    1 -> {
                        setPlayerLanguage(selectItem , which)
                    }
                }
                dialog.dismiss()
            }
        val mDialog = mBuilder.create()
        mDialog.show()
    }

    /**
     * Sends the session and label; only the status "success" stores the index and label. Any HTTP
     * success then toasts the status, and a non-2xx reply shows nothing.
     */
    private fun setPlayerLanguage(language: String, checkItem: Int){
        PersonCategoryApi.PlayerCallApi.person_api.settingLanguage(session_id,language).enqueue(object : Callback<Summary?> {
            override fun onResponse(
                    call: Call<Summary?>,
                    response: Response<Summary?>
            ) {
                if (response.isSuccessful) {
                    if (response.body()?.status == "success") {
                        checkItemLanguagePlayer = checkItem
                        btnSetLangPlayer.text = language
                    }
                    // Shows, for example, "success : ", or "null : " when there is no body.
                    Toast.makeText(view?.context ?: return, response.body()?.status + " : ", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Summary?>, t: Throwable) {
                Toast.makeText(view?.context ?: return, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, session_id stays null and the API calls get a null session.
        arguments?.let {
            session_id = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_so_lang, container, false)
    }

    companion object {

        @JvmStatic
        fun newInstance(session: String?) =
                FragmentSoLang().apply {
                    // The session goes into the arguments Bundle, which the fragment keeps across
                    // recreation, so onCreate can read it again.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, session)
                    }
                }
    }
}
