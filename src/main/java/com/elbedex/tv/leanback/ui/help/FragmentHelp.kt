/*
 * Shows a help screen that focuses its scroll area and wires two image buttons to outside pages.
 * One button opens a fixed Facebook page, preferring the installed Facebook app and falling back
 * to the web page. The other sends a view intent for a fixed chat help page. The hosting activity
 * builds it through newInstance, and the back-key hook always returns true.
 */
package com.elbedex.tv.leanback.ui.help

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.ilnterface.IOnBackPressed

class FragmentHelp : Fragment(), IOnBackPressed {

    companion object {
        fun newInstance() = FragmentHelp().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_help, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Focus goes to the scroll view first, so the remote's directional keys scroll the help
        // text instead of landing on a button.
        requireView().findViewById<NestedScrollView>(R.id.scroll).requestFocus()
        requireView().findViewById<ImageView>(R.id.button_fb).setOnClickListener {
            openFacebookPage("ExampleTvPage")
        }
        requireView().findViewById<ImageView>(R.id.button_line).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://chat.example/help"))
            startActivity(browserIntent)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The page id is appended to the site base to form the web address. The app URI is used only
     * when the app is installed and enabled and the launch succeeds. Any exception inside the try,
     * including a failed startActivity, sends the user to the web page instead.
     */
    private fun openFacebookPage(pageId: String) {
    val packageManager = activity!!.packageManager
    val facebookUrl = "https://www.facebook.com/" + pageId

    try {
            val applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0)
            if (!applicationInfo.enabled) {
                throw Exception("Facebook is disabled")
            }
            // The Facebook app is installed and enabled.

            val versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
            val uri = if (versionCode >= 3002850) {
                // Newer app versions open the page through facewebmodal.
                "fb://facewebmodal/f?href=${facebookUrl}"
            } else {
                // An older version of the Facebook app is installed.
                "fb://page/$pageId"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(intent)
        } catch (e: Exception) {
            // The Facebook app is missing, disabled or failed: open the Facebook webpage.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
            startActivity(intent)
        }
    }

    override fun onBackPressed(): Boolean {
        return true
    }

}
