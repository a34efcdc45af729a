/*
 * Checks the server for a newer build of this app and, when one exists, downloads the APK and
 * hands it to the system installer. Three seconds after the view is created, checkVersion queries
 * the API with the session id from the fragment arguments and compares build numbers. If the
 * server's number is higher, a confirmation dialog leads to downloadDialog, which shows a progress
 * dialog and starts DoAsync to stream the file into the app's external Downloads directory. When
 * the task ends, onPostExecute waits two more seconds, checks the archive's package name and
 * signatures against the installed app, and on API 24 or later launches the install intent through
 * a FileProvider URI.
 */
package com.elbedex.tv.leanback.ui.account.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.CheckVersion
import com.elbedex.tv.leanback.model.checkVersion
import com.elbedex.tv.leanback.model.showDialog
import com.elbedex.tv.leanback.model.toast

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle key under which newInstance stores the session id and onCreate reads it back.
 */
private const val ARG_PARAM1 = "session"
/**
 * checkVersion parses the part after the last dot, so this label must end in digits or toLong
 * throws; here it yields 10.
 */
var VERSION_CODE = "PUBLIC BETA 0.1.10"

class FragmentVersion : Fragment() {
    /**
     * Sent as-is to the version API; stays null if the fragment has no arguments.
     */
    private var session_id: String? = null
    /**
     * Found in onViewCreated and later updated by both the check and the download steps.
     */
    var txt_status: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            session_id = it.getString(ARG_PARAM1)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title view doubles as the status line and takes focus so key navigation starts on
        // it.
        txt_status = view.findViewById<TextView>(R.id.title_menu)
        txt_status?.requestFocus()
        // The Handler is created on the main thread, so the delayed check runs there too.
        Handler().postDelayed({ checkVersion(VERSION_CODE) }, 3000)

        super.onViewCreated(view, savedInstanceState)
    }

    private fun checkVersion(version_code: String) {
        // The build number after the last dot is compared numerically with the server value.
        val currentVersion = version_code.substringAfterLast(".").toLong()

        // Because the call is enqueued, Retrofit runs it off the main thread and delivers
        // onResponse or onFailure back on the Android main thread.
        CheckVersion.UserApiUtils.check_api.Checkversions(session_id).enqueue(object : Callback<checkVersion?> {
            override fun onResponse(call: Call<checkVersion?>, response: Response<checkVersion?>) {
                // A status other than "ok" leaves the status text unchanged, as does onFailure.
                if (response.isSuccessful && response.body()?.status.equals("ok")) {
                    // Example: local 10 against server 11 makes currentVersion < vercode true and
                    // offers the update, while 10 against 10 shows the already-latest message.
                    val vercode = response.body()?.data?.app_leanback_version?.toLong()
                    Log.e("Versions", "Current: $currentVersion" + " New Version: " + vercode)
                    if (currentVersion < vercode!!) {
                        txt_status?.setText(getString(R.string.download_update))
                        // After two seconds showDialog asks for confirmation; its positive action
                        // dismisses the dialog and passes the APK URL from this same response to
                        // downloadDialog.
                        Handler().postDelayed({
                            view?.context.showDialog(getString(R.string.new_version), getString(R.string.you_want_to_download)) { dialog, _ ->
                                dialog.dismiss()
                                downloadDialog(response.body()!!.data.app_leanback_apk_url)
                            }
                        }, 2000)
                    } else {
                        txt_status?.setText("Already last version !")
                    }
                }

            }

            override fun onFailure(call: Call<checkVersion?>, t: Throwable) {

            }
        })
    }

    /**
     * Builds a non-cancelable horizontal progress dialog and hands it to DoAsync, which updates it
     * and dismisses it at the end.
     */
    fun downloadDialog(apkUrl: String?) {
        val dialog = ProgressDialog(activity as Context)
        dialog.isIndeterminate = false
        dialog.setMessage(getString(R.string.download_update))
        dialog.setCancelable(false)
        // Progress is set in whole megabytes, so the bar reads full once 24 MB are on disk.
        dialog.max = 24
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setProgressDrawable(resources.getDrawable(R.drawable.redprogressbar))
        dialog.show()

        DoAsync(apkUrl, dialog).execute()
    }


    /**
     * Declared inner so it can reach the fragment's context, activity, txt_status and
     * isSignedLikeThisApp.
     */
    inner class DoAsync(val apkUrl: String?, val dialog: ProgressDialog) : AsyncTask<Void, Void, Void>() {


        override fun doInBackground(vararg params: Void?): Void? {

            try {
                val url = URL(apkUrl)
                Log.d("URL", "$url")
                val c = url.openConnection() as HttpsURLConnection
                c.requestMethod = "GET"
                c.doOutput = false
                c.connect()

                // A subfolder of the app-specific external Downloads dir; mkdirs creates it if
                // absent, and the fixed file name means each download overwrites the previous APK.
                val pathfile = File(
                        context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "elbedex")
                Log.d("pathfile","$pathfile")
                pathfile.mkdirs()
                val outputFile = File(pathfile, "app.apk")
                Log.d("outputFile","$outputFile")
                val fos = FileOutputStream(outputFile)
                val `is` = c.inputStream
                var fileSizeInMB: Long
                val buffer = ByteArray(1024)
                var len1: Int

                // Copies in 1 KB chunks until read returns -1; progress comes from the file length
                // on disk before each write, e.g. 3,500,000 bytes gives 3,500,000 / 1024 / 1024 =
                // 3.
                while (true) {
                    Log.d("Dooooo", "Doooo")
                    len1 = `is`.read(buffer)
                    if (len1 != -1) {
                        fileSizeInMB = outputFile.length() / 1024 / 1024
                        dialog.progress = fileSizeInMB.toInt()
                        Log.d("fileSizeInMB", fileSizeInMB.toInt().toString())
                        fos.write(buffer, 0, len1)
                    } else {
                        Log.d("while", "whileeeee")
                        break
                    }
                }
                fos.close()
                Log.d("fos", "$fos")
                `is`.close()


            } catch (e: IOException) {
                e.printStackTrace()
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread.
                activity?.runOnUiThread { context?.let { it.toast("Update error!") } }
            }

            return null
        }

        /**
         * Runs on the main thread after doInBackground returns, including after the catch branch.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            txt_status?.setText("Download New Version Success")

            Handler().postDelayed({


                // Combined with the relative path below, this names the file DoAsync wrote.
                val path = context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

                // On API levels below 24 nothing is installed and only the dialog is dismissed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    var file: File? = null
                    val uri: Uri?

                    try {
                        // This must match where DoAsync writes: Downloads/elbedex/app.apk under
                        // the app's external files dir.
                        file = File(path, "elbedex/app.apk")
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }

                    if (context != null) {
                        // The install goes ahead only when isSignedLikeThisApp accepts the
                        // downloaded file.
                        if (file != null && !isSignedLikeThisApp(context!!, file)) {
                            context?.let { it.toast("Update error!") }
                        } else if (file != null) {
                            // The authority must match a FileProvider declared for this package,
                            // or getUriForFile throws.
                            uri = FileProvider.getUriForFile(view!!.context,
                                    view?.context!!.packageName + ".provider", file)

                            Log.d("pathfile",uri.toString())


                            // Hand the downloaded APK to the system package installer
                            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                            intent.setDataAndType(uri, "application/vnd.android.package-archive")
                            // The read grant lets the installer open the content URI it is given.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                            startActivity(intent)
                        }
                    }
                }
                // Dismissed after the delay whichever API-level branch was taken.
                dialog.dismiss()


            }, 2000)
        }


    }


    /**
     * Returns true only when the archive parses, has this app's package name, and carries a
     * non-empty signature set equal to the installed app's; an archive signed with another key
     * fails the set comparison, and a missing installed package yields false through the catch.
     */
    private fun isSignedLikeThisApp(context: Context, file: File): Boolean {
        return try {
            val pm = context.packageManager
            val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != context.packageName) return false
            val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val archiveSignatures = archive.signatures ?: return false
            val installedSignatures = installed.signatures ?: return false
            // Comparing as sets ignores the order and any repeats of signatures in either array.
            archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_version, container, false)
    }

    companion object {

        /**
         * Keeps the session in the arguments Bundle, which the framework restores when it
         * recreates the fragment; a null session is stored as-is.
         */
        @JvmStatic
        fun newInstance(session: String?): FragmentVersion {
            return FragmentVersion().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, session)
                }
            }
        }
    }
}
