/*
 * Shows speed-test results for a session in a vertical list and blocks back navigation while a
 * test runs. newInstance puts the id into the arguments Bundle, and onViewCreated reads it back
 * and starts one asynchronous request. The Retrofit callback then builds the adapter from the
 * response data once it arrives. The shared testRunning flag decides whether back presses are
 * consumed.
 */
package com.elbedex.tv.leanback.ui.account.speedtest

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.adapter.SpeedTestAdapter
import com.elbedex.tv.leanback.api.CheckVersion
import com.elbedex.tv.leanback.ilnterface.IOnBackPressed
import com.elbedex.tv.leanback.ilnterface.MyBroadcastListener
import com.elbedex.tv.leanback.ilnterface.MyBroadcastReceiver
import com.elbedex.tv.leanback.model.SpeedTestModel
import com.elbedex.tv.leanback.model.showYesDialog
import com.elbedex.tv.leanback.model.testRunning
import com.elbedex.tv.leanback.model.toast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SpeedTestFragment : Fragment(), IOnBackPressed, MyBroadcastListener {
    /**
     * Null until a successful response arrives, then set to a new adapter built from that
     * response.
     */
    var adapter: SpeedTestAdapter? = null
    private var count = 0
    private var recyclerView: RecyclerView? = null
    private var section_id: String? = null
    private var sessionId : String? = null
    /**
     * Built with this fragment passed in as its MyBroadcastListener; the fragment's listener
     * callback, updateMoviesList, is empty.
     */
    val br: BroadcastReceiver = MyBroadcastReceiver(this)

    /**
     * Returning true tells the caller the press was handled, so the screen stays open and only the
     * dialog appears; returning false lets normal back handling go ahead. context!! throws if the
     * fragment is not attached.
     */
    override fun onBackPressed(): Boolean {
        return if (testRunning) {
            showYesDialog(context!!,
                "",
                "ระบบกำลังทำการเช็ค SpeedTest ของเซิฟเวอร์กรุณาโปรดรอจนกว่าจะเสร็จ?")
            true
        } else {
            false
        }
    }

    override fun updateMoviesList(status: String) {
    }

    companion object {

        private const val SECTIONID_KEY = "section_id"

        /**
         * The id, which may be null, goes into the arguments Bundle so it survives when the system
         * recreates the fragment, which a constructor parameter would not.
         */
        fun newInstance(section_id: String?): SpeedTestFragment {
            val fragment = SpeedTestFragment()
            val args = Bundle()
            args.putString(SECTIONID_KEY, section_id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_speed_test,
            container,
            false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerview)
        val extras = this.arguments
        if (null != extras) {
            // This literal matches SECTIONID_KEY; if the two differ, the id reads as null.
            section_id = extras.getString("section_id")
        }
        // sessionId is what the request sends; when no arguments were set it stays null, and null
        // is passed to speedTestApi.
        sessionId = section_id
        // call the function which requests the JSON data
        callSpeedTestApi()
    }

    /**
     * enqueue runs the request off the main thread, and on Android Retrofit delivers onResponse
     * and onFailure on the main thread, so the view updates inside them are allowed.
     */
    private fun callSpeedTestApi() {
        CheckVersion.UserApiUtils.check_api.let {
            it.speedTestApi(sessionId).enqueue(object : Callback<SpeedTestModel> {
                @SuppressLint("NotifyDataSetChanged")
                override fun onResponse(call: Call<SpeedTestModel>, response: Response<SpeedTestModel>) {
                    val speedData = response.body()?.data
                    // Both an HTTP success code and a body status of exactly "success" are needed;
                    // a 200 with any other status, or with no body, falls through to the toast.
                    if (response.isSuccessful && response.body()?.status == "success") {
                        adapter = SpeedTestAdapter(speedData)
                        // The layout manager is attached here rather than in onViewCreated, so the
                        // list has none until the first successful response.
                        recyclerView!!.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
                        recyclerView!!.adapter = adapter // set the Adapter to RecyclerView
                        adapter!!.notifyDataSetChanged()
                    }else {
                        toast(view!!.context,"ไม่สามารถดึงข้อมูลจากเซิฟเวอร์ได้กรุณาลองใหม่อีกครั้ง")
                    }
                }
                override fun onFailure(call: Call<SpeedTestModel>, t: Throwable) {

                }
            })
        }

    }
}
