/*
 * Shows a centered dialog where the user picks an audio language and subtitle for one piece of
 * content, then hands the stream to an installed MX Player. newInstance puts the content hash in
 * the arguments, and onViewCreated copies it into the shared companion field before requesting
 * playback data with every choice set to "auto". The radio listeners fill messageLang and
 * messageSub, and the submit button sends a second request with those choices before openMxPlayer
 * starts the external app. Both network callbacks return early once the fragment is no longer
 * added.
 */
package com.elbedex.tv.leanback.ui.player.mxplayer

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.model.DataPlayer
import com.elbedex.tv.leanback.model.Playback
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.PageHome

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity receives the player's result under this request code, because openMxPlayer starts
 * the player through requireActivity() rather than through the fragment.
 */
const val REQUEST_CODE_MX: Int = 0

class DialogSettingMxPlayer : DialogFragment() {
    /**
     * Sizes the window to wrap its content, centers it and makes its background transparent, so
     * only the inflated layout shows.
     */
    override fun onStart() {
        super.onStart()
        if (dialog == null)
            return

        val width = ViewGroup.LayoutParams.WRAP_CONTENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width, height)

        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.customdialog_mxplayer, container, false)
    }

    /**
     * Filled from the radio groups' text and sent as the language and subtitle choices when the
     * submit button is pressed.
     */
    var messageLang: String? = null
    var messageSub: String? = null
    /**
     * Sent to the playback API as 1 or 0, taken from the "use_5.1" preference in onViewCreated.
     */
    var allowSurround: Int? = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the dialog was created without arguments, so instances should
        // come from newInstance.
        contentHashMX = requireArguments().getString(CONTENT_HASH)
        callPlayBackApi()

        // The button stays hidden until setInitData shows it, or setInitData clicks it directly
        // when there is nothing to choose.
        requireView().findViewById<Button>(R.id.btn_submit_mx).setOnClickListener {
            sendPlayBackApi(messageLang, messageSub)
        }
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing preference counts as true, which gives 1.
        allowSurround = if (sharedPreference.getBoolean("use_5.1", true)) 1 else 0
    }

    companion object {
        /**
         * This is shared by every instance of the dialog and is overwritten each time a dialog's
         * view is created.
         */
        var contentHashMX: String? = null
        var CONTENT_HASH = "ContentHash_KEY"
        
        fun newInstance(contentHash: String): DialogSettingMxPlayer {
            val fragment = DialogSettingMxPlayer()
            val args = Bundle()
            args.putString(CONTENT_HASH,contentHash)
            fragment.arguments = args
            return fragment

        }
    }

    /**
     * Read once when the fragment is constructed, so a later change to MenuActivity.sessionId does
     * not reach an existing dialog.
     */
    var shSessionId : String = MenuActivity.sessionId

    private fun callPlayBackApi(){

        if (shSessionId != null) {
            // The first request leaves all three choices as "auto" so that the server returns the
            // full option lists and its current selection.
            PlayerApi.PlayerCallApi.player_api.playerContent(shSessionId,contentHashMX,"auto","auto","auto",allowSurround).enqueue(object : Callback<DataPlayer?> {
                override fun onResponse(call: Call<DataPlayer?>, response: Response<DataPlayer?>) {
                    // The dialog may have been closed before the answer came.
                    if (!isAdded) return
                    if (response.isSuccessful) {
                        val playerRoot = response.body()
                        // A body whose status is anything but "ok" is ignored, and the dialog
                        // stays in its loading state.
                        if (playerRoot?.status == "ok") {
                            setInitData(response.body()?.data!!.playback)
                        }
                    }
                }
                override fun onFailure(call: Call<DataPlayer?>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        }
    }

    /**
     * The click handler always passes messageLang and messageSub, so these defaults only apply to
     * calls that leave the arguments out.
     */
    private fun sendPlayBackApi(selectedLang: String? = "auto", selectedSub: String? = "auto") {
        if (shSessionId != null) {
            PlayerApi.PlayerCallApi.player_api.playerContent(shSessionId,contentHashMX,"auto",selectedLang,selectedSub,allowSurround).enqueue(object :
                Callback<DataPlayer?> {
                override fun onResponse(
                    call: Call<DataPlayer?>,
                    response: Response<DataPlayer?>
                ) {
                    if (!isAdded) return
                    if (response.isSuccessful) {
                        if (response.body()?.status == "ok") {
                            // The Thai title is used only when the app locale is exactly "th". Any
                            // other locale gets the English title, and a missing title becomes an
                            // empty string.
                            val titleName: String? = if (PageHome.myLanguageLocale ==  "th") {
                                response.body()?.data?.title?.title_name_th
                            } else {
                                response.body()?.data?.title?.title_name_en
                            }
                            openMxPlayer(response.body()?.data?.playback!!.url_direct_secure,titleName ?: "",
                                response.body()?.data?.playback!!.last_position)
                        }
                    }
                }
                override fun onFailure(call: Call<DataPlayer?>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = requireActivity().packageManager
        return try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun openMxPlayer(video_link: String?, video_name: String?, last_position: Int) {
        // When neither build is installed, the user is sent to the store page for the ".ad" build
        // and the dialog closes.
        if (!appInstalledOrNot("com.mxtech.videoplayer.pro") && !appInstalledOrNot("com.mxtech.videoplayer.ad")
        ) {
            Toast.makeText(requireContext(), "Please install MX Player", Toast.LENGTH_SHORT).show()
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.mxtech.videoplayer.ad")
                )
            )
            requireDialog().dismiss()
        }else {

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(video_link), "*/mkv")

            // The ".pro" build is preferred when present. Each build is addressed through its own
            // package and activity class.
            if (!appInstalledOrNot("com.mxtech.videoplayer.pro")) {
                intent.setPackage("com.mxtech.videoplayer.ad")
                intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen")
            } else {
                intent.setPackage("com.mxtech.videoplayer.pro")
                intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen")
            }

            intent.putExtra("secure_uri", true)
            intent.putExtra("title", video_name)
            // The server position is multiplied by 1000 before it is passed to the player, so a
            // last_position of 90 is sent as 90000.
            intent.putExtra("position", last_position * 1000)
            intent.putExtra("return_result", true)
            // The dialog is dismissed first, and the activity then launches the player, so the
            // result comes back to the activity with REQUEST_CODE_MX.
            requireDialog().dismiss()
            requireActivity().startActivityForResult(intent,REQUEST_CODE_MX)
        }
    }

    private fun setInitData(playback: Playback) {
        // The comma-separated strings become lists. For example, "Thai, English" becomes two
        // options, and a string with no ", " becomes a single option.
        val languageList = playback.languages_full.split(", ")
        val subtitleList = playback.subtitles_full.split(", ")

        // Choices appear only if either list has more than one entry. With one language and one
        // subtitle, the else branch submits at once.
        if (languageList.size > 1 || subtitleList.size > 1) {
            for (language in languageList) {
                val rdoBtn = RadioButton(requireContext())
                rdoBtn.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                rdoBtn.text = language
                rdoBtn.setTextColor(rdoBtn.context.resources.getColor(R.color.colorWhite))
                rdoBtn.setButtonDrawable(R.drawable.radio_circle)
                rdoBtn.setBackgroundColor(rdoBtn.context.resources.getColor(R.color.transparent))
                rdoBtn.id = View.generateViewId()
                requireView().findViewById<RadioGroup>(R.id.toggleMX).addView(rdoBtn)

                // The selection uses a substring match, so a button is checked when its text
                // contains the selected value. If several buttons match, the last one checked in
                // the loop wins.
                if (language.contains(playback.selected_language_full)) {
                    requireView().findViewById<RadioGroup>(R.id.toggleMX).check(rdoBtn.id)
                }
            }

            for (subtitle in subtitleList) {
                val rdoBtn = RadioButton(requireContext())
                rdoBtn.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                rdoBtn.text = subtitle
                rdoBtn.setTextColor(rdoBtn.context.resources.getColor(R.color.colorWhite))
                rdoBtn.setButtonDrawable(R.drawable.radio_circle)
                rdoBtn.setBackgroundColor(rdoBtn.context.resources.getColor(R.color.transparent))
                rdoBtn.id = View.generateViewId()
                requireView().findViewById<RadioGroup>(R.id.toggleMX2).addView(rdoBtn)

                if (subtitle.contains(playback.selected_sub_full)) {
                    requireView().findViewById<RadioGroup>(R.id.toggleMX2).check(rdoBtn.id)
                }
            }

            // These listeners are attached after the initial check() calls, so messageLang and
            // messageSub stay null until the user changes a selection.
            requireView().findViewById<RadioGroup>(R.id.toggleMX).setOnCheckedChangeListener { group, checkedId ->
                messageLang =
                    group.findViewById<RadioButton>(checkedId).text.toString()
            }

            requireView().findViewById<RadioGroup>(R.id.toggleMX2).setOnCheckedChangeListener { group, checkedId ->
                messageSub =
                    group.findViewById<RadioButton>(checkedId).text.toString()
            }

            requireView().findViewById<LinearLayout>(R.id.linear_settingMX).beVisible()
            requireView().findViewById<Button>(R.id.btn_submit_mx).beVisible()
        } else {
            // The synthetic click goes through the same listener as a real press, which sends the
            // request and opens the player without showing any choices.
            requireView().findViewById<Button>(R.id.btn_submit_mx).performClick()
        }
        // The progress bar is hidden on both paths, but only after a successful "ok" response
        // reaches this method.
        requireView().findViewById<ProgressBar>(R.id.load_MxPlayer).beGone()
    }
}
