/*
 * Lets a user pick a package from a server list and buy it, falling back to a QR payment flow when
 * the balance is short. On start the activity fetches the packages for the session passed in the
 * intent and fills a horizontal list. A click on a package opens a yes/no dialog, and yes sends
 * the purchase request. A "need_payment" reply opens a QR dialog that loads a payment page in a
 * WebView and starts two five-minute CountDownTimers: one shows the remaining time, the other
 * polls the transaction status and leaves the screen on success. The two lateinit timer fields are
 * shared by the QR flow, the dialog's dismiss listener and onDestroy, which all cancel them.
 */
package com.elbedex.tv.leanback.ui.packages

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.adapter.PackageAdapter
import com.elbedex.tv.leanback.api.PersonCategoryApi.PlayerCallApi
import com.elbedex.tv.leanback.model.Buypackage
import com.elbedex.tv.leanback.model.CheckQR
import com.elbedex.tv.leanback.model.Datapack
import com.elbedex.tv.leanback.model.Packagelist
import com.elbedex.tv.leanback.model.PayQR
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.menu.MenuActivity

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_buy_package.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyPackageActivity : AppCompatActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so these calls
        // have to stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_buy_package)

        // The session string is passed unchanged to the list request and, through showPackage, to
        // the purchase request, so it may be null when the extra is missing.
        val Session_ID = intent.getStringExtra("Session_ID")
        val pack_id = intent.getExtras()
        // The list request only runs when the extras hold no "pack_id" string; with one, nothing
        // is fetched and the list stays unfilled.
        if (pack_id?.getString("pack_id") == null) {
            callPackage(Session_ID)
        }

        btn_goback.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The warning shows when at least one package has current == 1, for example currents [0, 1,
     * 0]; a null or empty list hides it.
     */
    private fun hasAnyPackage(itempack: List<Datapack>?) {
        var hasPackage = false;
        if(itempack != null){
            for (item in itempack){
                if(item.current == 1){
                    hasPackage = true
                }
            }
        }
        if(hasPackage){
            beVisible(txt_packagetype_warning)
        }else{
            beGone(txt_packagetype_warning)
        }
    }

    /**
     * Runs on start and again after every purchase attempt to refresh the list and the warning;
     * Retrofit runs these callbacks on the main thread on Android, so they can touch views
     * directly.
     */
    private fun callPackage(section_id: String?) {
        PlayerCallApi.person_api.PackageList(section_id).enqueue(object : Callback<Packagelist> {
            override fun onResponse(call: Call<Packagelist>, response: Response<Packagelist>) {
                // Any reply other than a successful HTTP response with status "ok" leaves the list
                // and the warning as they were.
                if (response.isSuccessful && response.body()?.status.equals("ok")){
                    var itempack = response.body()?.data?.packages;
                    // The warning is updated before the null check, so a reply without packages
                    // still hides it.
                    hasAnyPackage(itempack)
                    if (itempack != null) {
                        this@BuyPackageActivity.showPackage(itempack, section_id)
                    }
                }
            }

            override fun onFailure(call: Call<Packagelist>, t: Throwable) {
                Log.d("Un connect+++++", "  " + t.message)
            }
        })
    }

    private fun showPackage(items: List<Datapack>?, section_id: String?) {
        // Each call installs a new layout manager and adapter, so a refresh after a purchase
        // rebuilds the whole list; if the view lookup gives null, nothing is shown.
        recyclerPackage_type?.apply {
            layoutManager = LinearLayoutManager(this@BuyPackageActivity,LinearLayoutManager.HORIZONTAL,false)
             // The lambda receives the clicked Datapack, and its id, English name and price feed
             // the confirmation dialog; section_id is carried along so the purchase uses the same
             // session as the list.
             adapter = PackageAdapter(items, this.context) {
                val package_id = it.package_id
                val package_name = it.package_name_en
                val package_price = it.package_price

                Log.i("Package_ID", it.package_id.toString() + " clicked")

                val view = this@BuyPackageActivity.findViewById<ConstraintLayout>(R.id.buy_package)
                alertDialog(section_id, package_id, package_name, package_price)
            }
        }

    }


    /**
     * Because setCancelable(false) is set, the back key and outside touches can't close this
     * dialog, only yes or no can. For packName "Gold" and price 99, the message reads as the
     * prompt, a line break, then " Gold  99" followed by the currency string.
     */
    private fun alertDialog(section_id: String?, packid: Int, packName: String?,price: Int) {
        val buidler = AlertDialog.Builder(this)

        buidler.setCancelable(false)
            .setTitle(getString(R.string.buy_package))
            .setMessage(
                getString(R.string.you_rellywant_buy_package) + "\n "+ packName +"  "+ price +getString(
                    R.string.thb
                )
            )
            .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { di, i ->
                this.buy_package(section_id, packid)
                di.dismiss()
            })
            .setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { di, i ->
                di.dismiss()
            })

        val dialog = buidler.create()
        dialog.show()
    }

    /**
     * A new QR dialog is built for every purchase attempt but is not shown here; only getQR shows
     * it, so it appears only for a "need_payment" reply.
     */
    private fun buy_package(section_Id: String?, package_id: Int?) {

        val dialogQR: Dialog = Dialog(this@BuyPackageActivity)
        dialogQR.setContentView(R.layout.dialog_centralpay)
        dialogQR.setCanceledOnTouchOutside(false)

        dialogQR.window?.let {
            // The size is in raw pixels, 1200 by 1000, so the density override in
            // attachBaseContext does not change it.
            it.setLayout(1200, 1000)
            it.setGravity(Gravity.CENTER)
            it.decorView.setBackgroundResource(android.R.color.transparent)
        }


        val view_rows = dialogQR.findViewById<ConstraintLayout>(R.id.topup_rows)
        val view_container = dialogQR.findViewById<ConstraintLayout>(R.id.qr_container)
        val view_desc_container = dialogQR.findViewById<LinearLayout>(R.id.desc_container)
        val webQR = dialogQR.findViewById<WebView>(R.id.qr_webview)

        // Only the WebView stays visible; getQR later reveals qr_container once a payment is
        // needed.
        beGone(view_rows)
        beGone(view_container)
        beGone(view_desc_container)
        beVisible(webQR)

        // The back image only dismisses the dialog, and the dismiss listener then stops any
        // running timers.
        dialogQR.findViewById<ImageView>(R.id.topup_back).setOnClickListener {
            dialogQR.dismiss()
        }
        // However the QR dialog closes (its back button, the back key, a payment), its timers stop.
        dialogQR.setOnDismissListener { if (::timer_status.isInitialized) { timer_status.cancel(); timer_countdown.cancel() } }


        PlayerCallApi.person_api.buypackage(section_Id, package_id).enqueue(object : Callback<Buypackage> {
            override fun onResponse(call: Call<Buypackage>, response: Response<Buypackage>) {
                val status = response.body()?.status
                val ammount = response.body()?.data?.pay_amount
                val messsage = response.body()?.message
                // On success no dialog opens: a toast shows and the list reloads so the current
                // package and the warning update.
                if (response.isSuccessful && response.body()?.status == "ok") {
                    Toast.makeText(
                        this@BuyPackageActivity,
                        getString(R.string.buyPackage_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    callPackage(section_Id)
                } else {
                    // Elvis binds tighter than ==, so this compares the status itself with
                    // "need_payment"; a null body gives false and falls through to the message
                    // toast.
                    if (response.body()?.status ?: null == "need_payment") {
                        Toast.makeText(
                            this@BuyPackageActivity,
                            "Not enough points in your balance, please top up",
                            Toast.LENGTH_SHORT
                        ).show()

                        // If the reply carries no pay_amount, the QR dialog never opens and only
                        // the toast remains.
                        ammount?.let { this@BuyPackageActivity.getQR(it, package_id, dialogQR) }
                    } else {
                        Toast.makeText(this@BuyPackageActivity, messsage, Toast.LENGTH_SHORT)
                            .show()
                    }
                    // The list reloads after every non-ok reply as well as after a success.
                    callPackage(section_Id)
                }
                status
            }

            override fun onFailure(call: Call<Buypackage>, t: Throwable) {
                Log.d("Un connect+++++", "  " + t.message)
            }
        })
    }

    /**
     * Both timers are assigned only inside a successful QR reply, timer_countdown before
     * timer_status, so timer_status being initialized guarantees timer_countdown is too; every
     * cancel site relies on this.
     */
    lateinit var timer_status:CountDownTimer
    lateinit var timer_countdown:CountDownTimer
    /**
     * Shows the dialog and swaps the rows for the QR container before the request returns. The QR
     * is requested with MenuActivity.sessionId and the amount from the purchase reply, not with
     * the section id used elsewhere.
     */
    private fun getQR(amount:Int, package_id: Int?, dialog:Dialog) {

        dialog.show()
        val view_rows = dialog.findViewById<ConstraintLayout>(R.id.topup_rows)
        val view_container = dialog.findViewById<ConstraintLayout>(R.id.qr_container)

        beGone(view_rows)
        beVisible(view_container)


        PlayerCallApi.person_api.getQR(MenuActivity.sessionId,amount,package_id).enqueue(object : Callback<PayQR> {
            override fun onResponse(call: Call<PayQR>, response: Response<PayQR>) {
                var status = response.body()?.status
                var desc = response.body()?.message
                if(response.isSuccessful && status == "ok") {
                    var qrData = response.body()?.data
                    var txn_id = qrData?.txn_id
                    var redirected_url = qrData?.redirect_url
                    //setup display QR
                    dialog.findViewById<TextView>(R.id.countdown).setText("05:00")
                    dialog.findViewById<TextView>(R.id.txn_status).setText("Waiting for deposit")
                    // JavaScript is enabled for the payment page and popup windows are disabled;
                    // setting a plain WebViewClient keeps navigation inside this view instead of
                    // handing URLs to another app.
                    dialog.findViewById<WebView>(R.id.qr_webview).settings.javaScriptEnabled = true
                    dialog.findViewById<WebView>(R.id.qr_webview).settings.setSupportMultipleWindows(false)
                    dialog.findViewById<WebView>(R.id.qr_webview).settings.setJavaScriptCanOpenWindowsAutomatically(false);
                    dialog.findViewById<WebView>(R.id.qr_webview).settings.setLoadWithOverviewMode(true)
                    dialog.findViewById<WebView>(R.id.qr_webview).settings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
                    dialog.findViewById<WebView>(R.id.qr_webview).setWebViewClient(WebViewClient())
                    // Without a redirect URL the WebView stays blank, yet both timers still start.
                    redirected_url?.let { dialog.findViewById<WebView>(R.id.qr_webview).loadUrl(it) }

                    // five-minute countdown shown in the dialog; the timers of an earlier QR stop first
                    if (::timer_status.isInitialized) { timer_status.cancel(); timer_countdown.cancel() }
                    // 300000 ms is five minutes, with one tick per second. For p0 = 254300, minute
                    // is 254300 / 60000 = 4, giving "04", and seconds are 254 % 60 = 14, giving
                    // "14", so the label shows "04:14".
                    val timer =  object : CountDownTimer(300000,1000){
                        override fun onTick(p0: Long) {
                            val formatter = DecimalFormat("00");
                            val minute = formatter.format((p0/(60 * 1000)) %60);
                            val sec = formatter.format((p0/1000) % 60);
                            dialog.findViewById<TextView>(R.id.countdown).setText("$minute:$sec")
                        }

                        // When the time runs out, the QR image is hidden and the error image
                        // shown. The status timer has the same 300000 ms length and an empty
                        // onFinish, so polling simply stops with no further action.
                        override fun onFinish() {
                            dialog.findViewById<TextView>(R.id.countdown).setText("00:00")
                            beInvisible(dialog.findViewById<ImageView>(R.id.qr_image))
                            beVisible(dialog.findViewById<ImageView>(R.id.qr_error))
                            dialog.findViewById<TextView>(R.id.txn_status).setText("Time Out")
                        }

                    }.start()

                    // start() returns the timer itself, so this field holds the running countdown.
                    timer_countdown = timer

                    // polls the transaction status every ten seconds
                    timer_status = object :CountDownTimer(300000,10000){
                        // Each ten-second tick enqueues a new status request without waiting for
                        // earlier replies.
                        override fun onTick(p0: Long) {
                            PlayerCallApi.person_api.getQRstatus(MenuActivity.sessionId, txn_id)
                                .enqueue(object :Callback<CheckQR>{
                                    override fun onResponse(
                                        call: Call<CheckQR>,
                                        response: Response<CheckQR>
                                    ) {
                                        val status = response.body()?.status
                                        val txn_status = response.body()?.data?.txn_status
                                        if(response.isSuccessful && status =="ok"){
                                            // Any txn_status other than "success" leaves the
                                            // dialog waiting for the next poll.
                                            if(txn_status =="success"){
                                                showToast(applicationContext,"Payment Success!", Toast.LENGTH_SHORT)
                                                dialog.findViewById<WebView>(R.id.qr_webview).destroy()
                                                // Dismissing triggers the dismiss listener, which
                                                // already cancels both timers, so the cancels below
                                                // repeat that; onBackPressed then leaves the
                                                // purchase screen.
                                                dialog.dismiss()
                                                timer_status.cancel()
                                                timer_countdown.cancel()
                                                this@BuyPackageActivity.onBackPressed()
                                            }
                                        }else {
                                            // A non-ok poll shows the error state but does not
                                            // cancel the timers, so polling continues.
                                            beGone(dialog.findViewById<ProgressBar>(R.id.qr_loading))
                                            beVisible(dialog.findViewById<ImageView>(R.id.qr_error))
                                            dialog.findViewById<TextView>(R.id.txn_status).setText("QR Error")
                                        }
                                    }

                                    // A network failure only logs and shows a toast, and the next
                                    // tick polls again.
                                    override fun onFailure(call: Call<CheckQR>, t: Throwable) {
                                        Log.d("Un connect+++++", "  "+t.message)
                                        showToast(applicationContext,"Error not connection", Toast.LENGTH_SHORT)
                                    }
                                })
                        }

                        override fun onFinish() {

                        }
                    }.start()
                }else {
                    // When the QR request is refused, no timers start and the server's message
                    // becomes the status text.
                    beGone(dialog.findViewById<ProgressBar>(R.id.qr_loading))
                    beVisible(dialog.findViewById<ImageView>(R.id.qr_error))
                    dialog.findViewById<TextView>(R.id.txn_status).setText(desc)
                }
            }

            override fun onFailure(call: Call<PayQR>, t: Throwable) {
                Log.d("Un connect+++++", "  "+t.message)
                beGone(dialog.findViewById<ProgressBar>(R.id.qr_loading))
                beVisible(dialog.findViewById<ImageView>(R.id.qr_error))
                dialog.findViewById<TextView>(R.id.txn_status).setText("QR Error")
            }
        })





    }


    /**
     * Cancelling here stops ticks and polls from updating the dialog after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if( ::timer_status.isInitialized)  {
            timer_status.cancel()
            timer_countdown.cancel()
        }


    }

    /**
     * attachBaseContext runs before onCreate, so these overrides apply to every layout this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        val configuration = newBase.resources.configuration
        val metrics = newBase.resources.displayMetrics

        // set condition
        if (metrics.densityDpi > 200){
            // set size
            // 120.0 / ldpi
            // 160.0 / mdpi
            // 240.0 / hdpi
            // 320.0 / xhdpi
            // 480.0 / xxhdpi
            // 640.0 / xxxhdpi
            configuration.densityDpi = DisplayMetrics.DENSITY_HIGH // 240.0 / hdpi
            // set configuration
            configuration.setTo(configuration)
            // set metrics
            metrics.density = 1.5.toFloat() // 240 / 160
            // For example, a 320 dpi screen is treated as 240 dpi, so 1 dp becomes 1.5 px instead
            // of 2; screens at 200 dpi or less keep their own density.
            metrics.setTo(metrics)
        }
        // The font scale is forced to 1.0 so a larger system text setting can't enlarge this
        // screen's text and break its layout.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f; // 1.0f / default font scale
        }
        // set configuration and metrics
        newBase.resources.updateConfiguration(configuration, metrics)
        // create context
        val context = newBase.createConfigurationContext(configuration)
        // attach to context and apply override
        super.attachBaseContext(context)
    }

}
