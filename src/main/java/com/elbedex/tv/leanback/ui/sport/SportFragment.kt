/*
 * Shows the sport matches that have not ended inside a browse page. Once its view exists, it asks
 * the player API for the highlight list of the current session. It keeps every match whose status
 * is not "ended" and swaps a SportList grid holding them into its own container through the child
 * fragment manager. The request runs asynchronously through Retrofit, so the reply can arrive
 * after the fragment has left its host, and the replace helper checks for that. A failed request
 * only shows a toast, and an empty list or a reply that is not "ok" leaves the container blank.
 */
package com.elbedex.tv.leanback.ui.sport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.Utils
import com.elbedex.tv.leanback.api.PlayerApi
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.model.DataLiveTv
import com.elbedex.tv.leanback.model.LiveTvType
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.PageFragmentAdapterImpl5
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SportFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Container that receives the SportList child. It is looked up before the request starts,
     * because the response handler dereferences it with !!.
     */
    private var fragment_sport: FrameLayout? = null

    private var navigationMenuCallback: NavigationMenuCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragment_sport = view.findViewById<FrameLayout>(R.id.fragment_filter)
        // Started here rather than in onCreate because the response handler needs the container
        // found on the line above.
        createRows(MenuActivity.sessionId)
    }

    private fun createRows(sessionId:String) {
        val highlightCall: Call<LiveTvType> = PlayerApi.PlayerCallApi.player_api.tv_highlightsport(sessionId)
        highlightCall.enqueue(object : Callback<LiveTvType> {
            override fun onResponse(call: Call<LiveTvType>, response: Response<LiveTvType>) {
                val status = response.body()?.status
                val data = response.body()?.data
                var notEnded: List<DataLiveTv>? = null
                if (response.isSuccessful) {
                    // A missing body gives a null status, which fails this comparison instead of
                    // throwing.
                    if (status.equals("ok")) {
                        // Drops only matches marked "ended", so three matches with one of them
                        // ended leave two cards. A null data list keeps notEnded null and nothing
                        // is shown.
                        notEnded = data?.filter { it.match_status != "ended" }
                        if (notEnded!=null&&notEnded!!.isNotEmpty()) {
                            val frgm = SportList(notEnded)
                            fragmentReplacer(fragment_sport!!.id,frgm)
                        }
                    }

                }
            }
            override fun onFailure(call: Call<LiveTvType>, t: Throwable) {
                Utils().showToast(context, t.message)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sport, container, false)
    }
    private fun fragmentReplacer(resId:Int, fragment:Fragment) {
        // The reply can come after the fragment is detached, and without this check
        // childFragmentManager would throw.
        if (!isAdded) return
        val transaction = childFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the swap go through even after the host has saved its
        // state, but such a swap is not restored later.
        transaction.replace(resId,fragment).commitAllowingStateLoss()
    }
    fun setNavigationMenuCallback(callback: NavigationMenuCallback) {
        this.navigationMenuCallback = callback
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return PageFragmentAdapterImpl5(SportFragment())
    }

    companion object {
        @JvmStatic
        fun newInstance(): SportFragment {
            // Attaches an empty argument bundle, so arguments is non-null on instances built
            // through this factory.
            val fragment = SportFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
