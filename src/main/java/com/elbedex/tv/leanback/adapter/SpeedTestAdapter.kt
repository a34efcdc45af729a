/*
 * Runs a download speed test from the first row of a list and reports the measured rate back to a
 * server. Binding shows the start button only in row 0. A click in that holder sets the top-level
 * activate flag and rebinds every row, which swaps the button for an initializing text. It also
 * registers a listener on the one socket the adapter owns and starts the download five seconds
 * later on a background thread. The listener's callbacks switch to the UI thread to update
 * progress, show the result dialog and post the rate through a Retrofit call.
 */
package com.elbedex.tv.leanback.adapter

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.CheckVersion
import com.elbedex.tv.leanback.model.ChangeServerModel
import com.elbedex.tv.leanback.model.DataSpeedTest
import com.elbedex.tv.leanback.model.DownloadModel
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.setTestRunning
import com.elbedex.tv.leanback.model.showDialog
import com.elbedex.tv.leanback.model.showYesDialog
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestError
import kotlin.math.roundToInt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level, so every SpeedTestAdapter instance reads and writes the same value; true while a test
 * is starting or running.
 */
var activate = false


class SpeedTestAdapter(

    val dataList: List<DataSpeedTest>? = null

) : RecyclerView.Adapter<SpeedTestAdapter.SpeedTestViewHolder>() {
    /**
     * Position of the row whose button was last clicked; each listener callback changes views only
     * while its captured position still equals this.
     */
    var posi = 0

    /**
     * One socket for every holder in this adapter, so runs share it and its listeners.
     */
    var speedTestSocket = SpeedTestSocket()
    var arrayList: List<DownloadModel> = ArrayList()
    var progressDownload = 0

    /**
     * Rebinds all rows so onBindViewHolder picks up the new flag.
     */
    fun activateButtons(activat: Boolean) {
        activate = activat
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedTestViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item, parent, false)
        return SpeedTestViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    /**
     * Only position 0 has speed test controls. Every other row hides its whole root view, which
     * position 0 shows again when it gets a recycled holder.
     */
    override fun onBindViewHolder(holder: SpeedTestViewHolder, position: Int) {
        // getItemCount is 0 for a null list, so binding only happens with a list present.
        val data = dataList!![position]
        holder.btnStartSpeedTest.requestFocus()

        if (position == 0) {
            beVisible(holder.rootSpeedTest)
            holder.btnStartSpeedTest.setOnClickListener {
                posi = position
                holder.startSpeedTest(data.edge_speedtest_url, data.edge_group, position)
            }

            // While a test runs, the button is hidden so it cannot be clicked again, and the
            // initializing text takes its place.
            if (!activate) {
                beVisible(holder.btnStartSpeedTest)
                beGone(holder.txt_initialize)
            } else {
                beGone(holder.btnStartSpeedTest)
                beVisible(holder.txt_initialize)
            }

        } else {
            beGone(holder.rootSpeedTest)
        }
    }

    inner class SpeedTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val progressBar: ProgressBar = view.findViewById(R.id.tvProgressbar)
        val txtProgressBar: TextView = view.findViewById(R.id.tvProgress)
        val timeProgress: TextView = view.findViewById(R.id.timeprogress)
        val btnStartSpeedTest: Button = view.findViewById(R.id.btn_StartSpeedTest)
        val txt_initialize : TextView = view.findViewById(R.id.txt_initialize)
        val rootSpeedTest: ConstraintLayout = view.findViewById(R.id.root_SpeedTestView)


        public fun startSpeedTest(edgeSpeediestUrl: String, serverName: String, position: Int) {

            val sessionId = MenuActivity.sessionId

            // Needs an Activity context to post listener callbacks back to the UI thread.
            val activity = itemView.context as Activity
            activateButtons(true)
            // Set true here and reset to false only in onCompletion.
            setTestRunning(true)

            // One listener per run: the socket is reused, so the last run's listener goes first.
            speedTestSocket.clearListeners()
            speedTestSocket.addSpeedTestListener(object : ISpeedTestListener {
                override fun onCompletion(report: SpeedTestReport?) {
                    println("[COMPLETED] rate in bit/s   : " + report?.transferRateBit)
                    // bit/s to Mbit/s
                    val size = report?.transferRateBit?.toInt()?.div(1048576)


                    // Socket callbacks arrive off the main thread, so view and dialog work is
                    // posted to it.
                    activity.runOnUiThread {
                        if (position == this@SpeedTestAdapter.posi) {
                            // The dialog only appears when the rounded progressPercent is 100.
                            // Confirming it sends "group:rate", for example "edge1:50".
                            if (report?.progressPercent!!.roundToInt() == 100) {
                                showDialog(
                                    itemView.context,
                                    itemView.context.getString(R.string.speedtest_complete_title),
                                    itemView.context.getString(R.string.speedtest_complete_details)
                                ) { _, _ ->
                                    val call = CheckVersion.UserApiUtils.check_api.changeServerApi(sessionId, serverName + ":" + size)
                                    call.enqueue(object : Callback<ChangeServerModel> {
                                        override fun onResponse(
                                            call: Call<ChangeServerModel>,
                                            response: Response<ChangeServerModel>
                                        ) {
                                            val res = response.body()
                                            if (response.isSuccessful) {
                                                val serverModel = response.body()
                                                // Only status "success" gets the fixed toast and
                                                // returns. Any other reply, or an unsuccessful
                                                // response, toasts the body's message instead.
                                                if (serverModel?.status == "success") {
                                                    val context = itemView.context
                                                    context.toast("SUCCESS")
                                                    return
                                                }
                                            }
                                            val context = itemView.context
                                            context.toast(res?.message.toString())
                                        }

                                        override fun onFailure(call: Call<ChangeServerModel>, t: Throwable) {
                                            Log.e("ERROR CALL API", t.message.toString())
                                        }

                                    })

                                }


                            }
                        }
                        // Runs whether or not the dialog was shown, bringing the start button
                        // back.
                        setTestRunning(false)
                        activateButtons(false)

                    }

                }


                override fun onError(speedTestError: SpeedTestError?, errorMessage: String?) {
                    Log.v("speedtest", "[ERROR]$speedTestError : $errorMessage")
                    activity.runOnUiThread {
                        // Only the row that started the test shows the error dialog, but the
                        // buttons are re-enabled in every case.
                        if (position == posi) {
                            showYesDialog(itemView.context, "Error", "$errorMessage")
                        }
                        activateButtons(false)
                    }


                }


                override fun onProgress(percent: Float, report: SpeedTestReport) {
                    Log.v("speedtest0", "[PROGRESS] progress : $percent%")
                    // bit/s to Mbit/s
                    val size = report.transferRateBit?.toInt()?.div(1048576)
                    activity.runOnUiThread {
                        if (position == posi) {
                            // Truncates toward zero, so 42.7 shows as "42%" and fills the bar to
                            // 42.
                            val progress = percent.toInt()
                            txtProgressBar.text = "$progress%"
                            progressBar.progress = progress

                            // Integer division drops the fraction, so 52,428,800 bit/s shows
                            // "50Mbps".
                            timeProgress.text = "$size" + "Mbps"

                            // The first progress update hides the initializing text shown since
                            // the click.
                            beInvisible(txt_initialize)
                        }

                    }
                }


            })

            // Created on the click's thread, the main thread, so the delayed start is posted
            // there.
            val handler = Handler()
            // The download runs on its own thread because startDownload does network I/O.
            // Exceptions from starting it are only printed.
            val speedThread = Thread {
                try {
                    speedTestSocket.startDownload(edgeSpeediestUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Waits 5000 ms before starting the download, while the row shows the initializing
            // text.
            handler.postDelayed({
                speedThread.start()
            }, 5000)

        }
    }
}
