/*
 * Drives an account screen inside a Leanback browse page: it fetches the user's account summary,
 * fills the info panel, and wires the info, help, profiles and logout tabs. Server calls go
 * through PlayerCallApi.person_api with Retrofit's enqueue, so each result arrives in a callback
 * that updates views through requireView() or a dialog. Top-up is a chain: showDialogQR offers
 * fixed amounts, getQR requests a payment page and starts two shared timers, one showing a
 * five-minute countdown and one polling the payment status. A confirmed payment cancels both
 * timers and reruns callPackage, and onDestroyView stops any timers still running.
 */
package com.elbedex.tv.leanback.ui.account

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment.MainFragmentAdapter
import androidx.leanback.app.BrowseSupportFragment.MainFragmentAdapterProvider
import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PersonCategoryApi.PlayerCallApi
import com.elbedex.tv.leanback.ilnterface.NavigationMenuCallback
import com.elbedex.tv.leanback.model.CheckQR
import com.elbedex.tv.leanback.model.PayQR
import com.elbedex.tv.leanback.model.Paytm
import com.elbedex.tv.leanback.model.Submit_Coupon
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.showSackBar
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.activity.SplashActivity
import com.elbedex.tv.leanback.ui.menu.MenuActivity.Companion.myLanguageLocale
import com.elbedex.tv.leanback.ui.menu.MenuActivity.Companion.sessionId
import com.elbedex.tv.leanback.ui.packages.BuyPackageActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.KEY_USERMODE
import com.elbedex.tv.leanback.ui.page.PageFragmentAdapterImpl3
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * Fragment shown as a page of a Leanback BrowseSupportFragment; MainFragmentAdapterProvider lets
 * the browse host obtain an adapter for it through getMainFragmentAdapter.
 */
class FragmentAccount : Fragment(), MainFragmentAdapterProvider {

    /**
     * Set from outside through setNavigationMenuCallback; it must be set before any tab receives
     * DPAD_LEFT, because the key listeners read this lateinit field.
     */
    private lateinit var navigationMenuCallback: NavigationMenuCallback
    /**
     * Assigned in onViewCreated; the other methods open the same preferences file again by name
     * instead of reading this field.
     */
    private var sharedPref: SharedPreferences? = null

    /**
     * Both timers are created only inside getQR's success branch, so they stay uninitialized until
     * a QR request succeeds; timer_countdown is always assigned before timer_status.
     */
    lateinit var timer_countdown: CountDownTimer
    lateinit var timer_status: CountDownTimer

    /**
     * Filled from the summary response and later passed to EditViewActivity, so it is empty until
     * callPackage's first successful reply.
     */
    private var user_phone = ""


    /**
     * Refreshes the summary every time the page returns to the foreground, for example after
     * coming back from the package or password screens; on first display this runs right after the
     * call from onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        callPackage()
    }

    /**
     * Order matters: the preferences are opened first, then the summary request is queued, and the
     * click and key listeners are attached while the request is still in flight.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedPref = context?.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        callPackage()
        initInfo()
        initProfiles()
        initLogOut()
    }

    /**
     * Requests the account summary for the current sessionId and, on an "ok" reply, writes the
     * fields into the info panel and copies selected values into shared preferences. It is
     * internal because getQR's payment poller calls it again once a payment succeeds.
     */
    internal fun callPackage() {
        val person_api = PlayerCallApi.person_api
        person_api.callSummary(sessionId)
            .enqueue(object : Callback<Summary> {
                override fun onResponse(call: Call<Summary>, response: Response<Summary>) {
                    // The reply can arrive after the view has been destroyed; returning here keeps
                    // the requireView() calls below from throwing.
                    if (view == null) return
                    val status = response.body()?.status
                    val results = response.body()?.data
                    // Both checks are needed: an HTTP success with any status other than "ok"
                    // still counts as a failure and only gets logged.
                    if (response.isSuccessful && status == "ok") {
                        user_phone = "${results?.user_username}"
                        val ac_id = results?.`package`
                        val get_days : Int? = results?.days_left
                        val referal_code = results?.user_referral_code
                        val balance = results?.user_money
                        val aff = results?.user_allow_payment
                        val agent_contact = results?.user_agent_contact

                        // A user_allow_payment of 0 hides the points box, the affiliates box, and
                        // the change-package and top-up buttons. The agent contact box is shown
                        // only when the contact differs from the empty string.
                        if (aff != null &&  aff == 0  ) {
                            val point_box = requireView().findViewById<LinearLayout>(R.id.points_ln)
                            point_box.beGone()
                            val aff_box = requireView().findViewById<LinearLayout>(R.id.affiliates_ln)
                            aff_box.beGone()
                            val btn_changepack = requireView().findViewById<TextView>(R.id.change_pack)
                            btn_changepack.beGone()
                            val btn_topup = requireView().findViewById<TextView>(R.id.topup)
                            btn_topup.beGone()
                            if (agent_contact != ""){
                                val agent_box = requireView().findViewById<LinearLayout>(R.id.agent_ln)
                                agent_box.beVisible()
                                requireView().findViewById<TextView>(R.id.txt_agent).text = agent_contact

                            }

                        }

                        val get_ExpireDate_th = "${results?.user_package_time_left_th}"
                        val get_ExpireDate_en = "${results?.user_package_time_left}"

                        val get_PackName_th = "${results?.user_package_name_th}"
                        val get_PackName_en = "${results?.user_package_name_en}"

                        // English values are the default. Only the locale code "th" switches both
                        // the expiry text and the package name to the Thai fields.
                        var local_ExpireDate = get_ExpireDate_en
                        var local_PackName = get_PackName_en

                        if (myLanguageLocale == "th"){
                            local_ExpireDate = get_ExpireDate_th
                            local_PackName = get_PackName_th
                        }
                        requireView().findViewById<TextView>(R.id.txt_phone).text = user_phone
                        requireView().findViewById<TextView>(R.id.txt_membersince).text = results?.user_register_date_formatted
                        requireView().findViewById<TextView>(R.id.txt_package).text = local_PackName
                        // Combines the formatted expiry date with the localized time-left text,
                        // for example a formatted date followed by the remaining time in
                        // parentheses.
                        requireView().findViewById<TextView>(R.id.txt_expiry).text =  "${results?.user_package_expire_formatted} (${local_ExpireDate})"
                        requireView().findViewById<TextView>(R.id.txt_balance).text = "$balance Points"
                        requireView().findViewById<TextView>(R.id.txt_aff_count).text = "${results?.user_referrals_count}"
                        requireView().findViewById<TextView>(R.id.txt_comm_total).text = "${results?.user_referrals_total} Points"
                        requireView().findViewById<TextView>(R.id.txt_aff_code).text = results?.user_referral_code

                        // These keys hold the latest summary so that other screens can read it.
                        // apply() writes them asynchronously, and days_left stores the localized
                        // text while days_left_num stores the integer count.
                        val sharedPref0: SharedPreferences? = context?.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                        val set_ex = sharedPref0?.edit()
                        set_ex?.putString("phoneuser",  user_phone  )
                        set_ex?.putString("packuser", ac_id  )
                        set_ex?.putString("days_left", local_ExpireDate  )
                        set_ex?.putString("referral", referal_code  )
                        set_ex?.putString("balance",  balance.toString() )
                        set_ex?.putInt("days_left_num", get_days!!)
                        set_ex?.apply()

                    }else {
                        // Reached on a non-"ok" status or an HTTP error; the status and a fixed
                        // message are logged and the screen keeps whatever it showed before.
                        Log.d("check_server", status + ": ไม่สามารถเชื่อมต่อกับเซิฟเวอร์ได้: กรุณาลองใหม่อีกครั้ง")
                    }
                }

                // A network failure is only logged, with an empty tag.
                override fun onFailure(call: Call<Summary>, t: Throwable) {
                    Log.d("", t.message.toString())
                }
            })
    }

    /**
     * Wires the info and help tabs, which swap between infoContainer and helpContainer, together
     * with the change-password, coupon, top-up and change-package buttons. The info tab starts
     * selected and focused, so the D-pad lands on it when the page opens.
     */
    private fun initInfo() {
        //initInfo
        val btn_info = view?.findViewById<TextView>(R.id.tab_info)
        btn_info?.isSelected = true
        btn_info?.requestFocus()
        // On key-down of DPAD_LEFT the side navigation menu opens. Returning false leaves the
        // event unconsumed, so the default focus handling still runs.
        btn_info?.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }
        // Tab selection is exclusive: each tab's click marks itself selected, clears the other
        // tab, and shows only its own container.
        btn_info?.setOnClickListener {
            btn_info.isSelected = true
            requireView().findViewById<TextView>(R.id.tab_help).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.infoContainer).beVisible()
            requireView().findViewById<ConstraintLayout>(R.id.helpContainer).beGone()

        }

        //initHelp
        val btn_contact = requireView().findViewById<TextView>(R.id.tab_help)
        btn_contact?.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }
        requireView().findViewById<TextView>(R.id.tab_help)?.setOnClickListener {
            btn_info?.isSelected = false
            requireView().findViewById<TextView>(R.id.tab_help).isSelected = true
            requireView().findViewById<ConstraintLayout>(R.id.infoContainer).beGone()
            requireView().findViewById<ConstraintLayout>(R.id.helpContainer).beVisible()

        }

        // Opens the password editor with the session id and the phone number taken from the last
        // summary reply.
        requireView().findViewById<TextView>(R.id.change_pass).setOnClickListener {
            val intent = Intent(it.context, EditViewActivity::class.java)
            intent.putExtra("Session_ID", sessionId)
            intent.putExtra("Phone_ID", user_phone)
            it.context.startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.submit_coupon).setOnClickListener {
            val coupon_code = requireView().findViewById<EditText>(R.id.edit_coupon)

            // Blank or whitespace-only input never reaches the server. The field shows the
            // required-field error and takes focus instead.
            if (coupon_code.text.toString().trim().isEmpty()) {
                coupon_code.error = getString(R.string.Serial_C_required)
                coupon_code.requestFocus()
            } else {
                //call api coupon
                payCoupons(sessionId, coupon_code.text.toString().trim(), object : AccountFragment.CallBackSendPin {
                    // On success the snackbar text is the server status itself, "success" as
                    // checked in payCoupons. It only appears when section_id is not null.
                    override fun onSuccess(
                        status: String,
                        section_id: String?,
                        pinCode: String
                    ) {
                        section_id?.let {
                            view?.findViewById<LinearLayout>(R.id.package_ln)
                                ?.showSackBar(status, "#00FF33")
                        }
                    }

                    // Known server codes become readable English text. An unrecognised code leaves
                    // show_message empty, and a null message shows no snackbar at all.
                    override fun onError(message: String?) {
                        var show_message = ""
                        if (message == "coupon_package_not_match") {
                            show_message = "Coupon does not match your current package!"
                        } else if (message == "coupon_wrongcode") {
                            show_message = "Invalid Coupon Code!"
                        } else if (message == "coupon_already_used") {
                            show_message = "Coupon has already been used!"
                        } else if (message == "coupon_nocode") {
                            show_message = "Coupon Code not sent!"
                        } else if (message == "coupon_wrongpackage") {
                            show_message = "Coupon is not for this package!"
                        } else if (message == "coupon_expired") {
                            show_message = "Coupon has expired!"
                        }

                        message?.let {
                            view?.findViewById<LinearLayout>(R.id.package_ln)
                                ?.showSackBar(show_message, "#E32F17")
                        }
                    }
                })
            }
        }

        // Top-up opens the amount picker dialog. This button is hidden when the summary reports
        // that payment is not allowed.
        requireView().findViewById<TextView>(R.id.topup).setOnClickListener {
            showDialogQR(sessionId)
        }

        val btn_changepack = requireView().findViewById<TextView>(R.id.change_pack)
        btn_changepack?.setOnClickListener {
            val intent = Intent(it.context, BuyPackageActivity::class.java)
            intent.putExtra("Session_ID", sessionId)
            it.context.startActivity(intent)
        }
    }

    /**
     * The profiles tab opens the profile screen on click and shares the same DPAD_LEFT menu
     * behaviour as the other tabs.
     */
    private fun initProfiles() {
        //initMyProfiles
        val btn_profiles = requireView().findViewById<TextView>(R.id.tab_profiles)
        btn_profiles?.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }
        requireView().findViewById<TextView>(R.id.tab_profiles).setOnClickListener {
            val intent = Intent(context, ProfileActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Submits a coupon code and reports through CallBackSendPin. Only an HTTP success with status
     * "success" counts as success; every other reply passes the server message to onError. A
     * transport failure shows a toast and calls neither callback method.
     */
    private fun payCoupons(
        section_id: String,
        serial_coupons: String,
        onCheckPin: AccountFragment.CallBackSendPin
    ) {
        val person_api = PlayerCallApi.person_api
        person_api.submitCoupon(section_id, serial_coupons)
            .enqueue(object : Callback<Submit_Coupon> {
                override fun onResponse(call: Call<Submit_Coupon>, response: Response<Submit_Coupon>) {

                    val status = response.body()?.status
                    val message = response.body()?.message

                    if (response.isSuccessful && status == "success") {
                        onCheckPin.onSuccess(status, section_id, serial_coupons)
                    } else {
                        onCheckPin.onError(message)
                    }
                }

                override fun onFailure(call: Call<Submit_Coupon>, t: Throwable) {
                    Log.d("Un connect+++++", "  " + t.message)
                    showToast(context, "Error not connection", 0)
                }
            })
    }

    //showDialogQR
    private fun showDialogQR(sessionId: String) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_centralpay)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        if (window != null) {
            dialog.window?.setLayout(1200, 1000)
            window.setGravity(Gravity.CENTER)
            window.decorView.setBackgroundResource(android.R.color.transparent)
        }
        //topup_rows
        dialog.findViewById<ConstraintLayout>(R.id.topup_rows).beVisible()
        dialog.findViewById<ConstraintLayout>(R.id.qr_container).beGone()
        dialog.findViewById<WebView>(R.id.qr_webview).beGone()

        //back
        dialog.findViewById<ImageView>(R.id.topup_back)
            .setOnClickListener {
                dialog.dismiss()
            }

        //topup_100
        dialog.findViewById<LinearLayout>(R.id.topup_100).requestFocus()
        dialog.findViewById<LinearLayout>(R.id.topup_100)
            .setOnClickListener {
                getQR(100, 0, dialog)
            }
        //topup_168
        dialog.findViewById<LinearLayout>(R.id.topup_168)
            .setOnClickListener {
                getQR(168, 0, dialog)

            }

        //topup_289
        dialog.findViewById<LinearLayout>(R.id.topup_289)
            .setOnClickListener {
                getQR(289, 0, dialog)
            }

        //topup_489
        dialog.findViewById<LinearLayout>(R.id.topup_489)
            .setOnClickListener {
                getQR(489, 0, dialog)
            }

        //topup_1000
        dialog.findViewById<LinearLayout>(R.id.topup_1000)
            .setOnClickListener {
                getQR(1000, 0, dialog)
            }

        //topup_2500
        dialog.findViewById<LinearLayout>(R.id.topup_2500)
            .setOnClickListener {
                getQR(2500, 0, dialog)
            }
        dialog.show()
    }

    /**
     * Replaces the amount rows with the WebView and asks the server for a payment page for the
     * amount. On an "ok" reply it loads redirect_url into the WebView and starts both timers,
     * whose callbacks update this same dialog.
     */
    private fun getQR(amount: Int, package_id: Int, dialog: Dialog) {
        //change loading+QR

        dialog.findViewById<ConstraintLayout>(R.id.topup_rows).beGone()
        dialog.findViewById<ConstraintLayout>(R.id.qr_container).beGone()
        dialog.findViewById<LinearLayout>(R.id.desc_container).beGone()
        dialog.findViewById<WebView>(R.id.qr_webview).beVisible()

        val person_api = PlayerCallApi.person_api
        // Uses the companion's sessionId, not the parameter that showDialogQR received.
        person_api.getQR(sessionId, amount, package_id)
            .enqueue(object : Callback<PayQR> {
                override fun onResponse(call: Call<PayQR>, response: Response<PayQR>) {

                    val data = response.body()?.data
                    val status = response.body()?.status
                    val message = response.body()?.message
                    val txn_def = data?.txn_id

                    if (response.isSuccessful && status == "ok") {

                        // The countdown label is set to the full five minutes first, so it shows a
                        // value before the timer's first tick.
                        dialog.findViewById<TextView>(R.id.countdown).text = "05:00"
                        dialog.findViewById<TextView>(R.id.txn_status).text ="Waiting for deposit"
                        val url = data?.redirect_url
                        url?.let { Log.d("URL", it) }
                        // JavaScript is on for the payment page, and a plain WebViewClient keeps
                        // navigation inside this WebView instead of handing links to another app.
                        // Popup windows are disabled.
                        dialog.findViewById<WebView>(R.id.qr_webview).settings.javaScriptEnabled = true
                        dialog.findViewById<WebView>(R.id.qr_webview).settings.setSupportMultipleWindows(false)
                        dialog.findViewById<WebView>(R.id.qr_webview).settings.javaScriptCanOpenWindowsAutomatically = false
                        dialog.findViewById<WebView>(R.id.qr_webview).settings.loadWithOverviewMode = true
                        dialog.findViewById<WebView>(R.id.qr_webview).settings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
                        dialog.findViewById<WebView>(R.id.qr_webview).webViewClient = WebViewClient()
                        url?.let { dialog.findViewById<WebView>(R.id.qr_webview)
                            .loadUrl(it) }

                        // Five-minute countdown ticking once a second. For millisUntilFinished
                        // 299000: m = 299000 / 60000 = 4, s = 299 % 60 = 59, shown as "04:59".
                        timer_countdown =
                            object : CountDownTimer(5 * 60 * 1000.toLong(), 1000 ) {
                                override fun onTick(millisUntilFinished: Long) {
                                    val formatter: NumberFormat = DecimalFormat("00")
                                    val m = (millisUntilFinished / 60000) % 60
                                    val s = (millisUntilFinished / 1000) % 60
                                    dialog.findViewById<TextView>(R.id.countdown).text = "${formatter.format(m)}" + ":" + "${formatter.format(s)}"
                                }

                                // When the time runs out the QR image is swapped for the error
                                // image and the status reads "Time Out". The status poller has its
                                // own five-minute limit and is not cancelled here.
                                override fun onFinish() {
                                    dialog.findViewById<TextView>(R.id.countdown).text = "00:00"
                                    dialog.findViewById<ImageView>(R.id.qr_image).beInvisible()
                                    dialog.findViewById<ImageView>(R.id.qr_error).beVisible()
                                    dialog.findViewById<TextView>(R.id.txn_status).text ="Time Out"
                                }
                            }.start()


                        // Polls the transaction status about every 10 seconds for five minutes,
                        // using the txn_id from the QR reply. Each tick fires a new request
                        // whether or not the previous one has answered.
                        timer_status =
                            object : CountDownTimer(5 * 60 * 1000.toLong(), 10 * 1000 ) {

                                override fun onFinish() {

                                }

                                override fun onTick(millisUntilFinished: Long) {
                                    PlayerCallApi.person_api.getQRstatus(sessionId, txn_def)
                                        .enqueue(object : Callback<CheckQR> {
                                            override fun onResponse(
                                                call: Call<CheckQR>,
                                                response: Response<CheckQR>
                                            ) {
                                                val status = response.body()?.status
                                                val txn_status = response.body()?.data?.txn_status
                                                if (response.isSuccessful && status == "ok") {
                                                    // A confirmed payment tears down the WebView and
                                                    // dialog, stops both timers so no further polls or
                                                    // label updates reach the dismissed dialog, and
                                                    // reruns callPackage so the balance and package
                                                    // refresh.
                                                    if (txn_status == "success"){
                                                        showToast(context,  "Payment Success!", 0)
                                                        dialog.findViewById<WebView>(R.id.qr_webview).destroy()
                                                        dialog.dismiss()
                                                        timer_status.cancel()
                                                        timer_countdown.cancel()

                                                        callPackage()
                                                    }
                                                } else {
                                                    dialog.findViewById<ProgressBar>(R.id.qr_loading).beGone()
                                                    dialog.findViewById<ImageView>(R.id.qr_error).beVisible()
                                                    dialog.findViewById<TextView>(R.id.txn_status).text ="QR Error"

                                                }
                                            }

                                            override fun onFailure(call: Call<CheckQR>, t: Throwable) {
                                                Log.d("Un connect+++++", "  " + t.message)
                                                showToast(context, "Error not connection", 0)
                                            }
                                        })
                                }
                            }.start()

                    } else {
                        dialog.findViewById<ProgressBar>(R.id.qr_loading).beGone()
                        dialog.findViewById<ImageView>(R.id.qr_error).beVisible()
                        dialog.findViewById<TextView>(R.id.txn_status).text = message
                    }
                }

                override fun onFailure(call: Call<PayQR>, t: Throwable) {
                    Log.d("Un connect+++++", "  " + t.message)
                    dialog.findViewById<ProgressBar>(R.id.qr_loading).beGone()
                    dialog.findViewById<ImageView>(R.id.qr_error).beVisible()
                    dialog.findViewById<TextView>(R.id.txn_status).text ="QR Error"
                }
            })
    }

    /**
     * Same request-and-callback shape as payCoupons, but it calls buytm with a TM pin code and
     * reports through AccountViewActivity.CallBackSendPin.
     */
    private fun payTrueMoney(
        section_id: String,
        pinCode: String,
        onCheckPin: AccountViewActivity.CallBackSendPin
    ) {
        val person_api = PlayerCallApi.person_api
        person_api.buytm(section_id, pinCode)
            .enqueue(object : Callback<Paytm> {
                override fun onResponse(call: Call<Paytm>, response: Response<Paytm>) {

                    val status = response.body()?.status
                    val message = response.body()?.message

                    if (response.isSuccessful && status == "success") {
                        onCheckPin.onSuccess(status, section_id, pinCode)
                    } else {
                        onCheckPin.onError(message)
                    }
                }

                override fun onFailure(call: Call<Paytm>, t: Throwable) {
                    Log.d("Un connect+++++", "  " + t.message)
                    showToast(context, "Error not connection", 0)
                }
            })
    }

    /**
     * Checks a TM code and keeps rechecking while the server answers "pending". Each pending reply
     * shows an indefinite "Pending..." snackbar, waits five seconds, then calls this method again.
     * The chain ends on "success", on any other status, or on an HTTP or network failure.
     */
    internal fun checkTrueMoney(
        viewDialog: View,
        section_id: String,
        pinCode: String,
    ) {

        val person_api = PlayerCallApi.person_api
        person_api.checktm(section_id, pinCode)
            .enqueue(object : Callback<Paytm> {
                override fun onResponse(call: Call<Paytm>, response: Response<Paytm>) {

                    var status = response.body()?.status

                    val snackbar: Snackbar =
                        Snackbar.make(
                            viewDialog,
                            "Pending...",
                            Snackbar.LENGTH_INDEFINITE
                        )

                    // Maps the server message for the failure snackbar: "NUMBER_INVALID" and
                    // "ALREADY_USED" get readable text, and every other message, null included,
                    // becomes "WRONG_CODE".
                    var text_code = response.body()?.message
                    if (text_code == "NUMBER_INVALID"){
                        text_code = "Invalid TM Code!"
                    }else if (text_code == "ALREADY_USED"){
                        text_code = "TM Code already used!"
                    }else{
                        text_code = "WRONG_CODE"
                    }

                    if (response.isSuccessful) {
                        if (status.equals("success")) {
                            snackbar.dismiss()
                            status?.let {
                                viewDialog
                                    .showSackBar(it, "#00FF33")
                            }
                        } else {
                            if (status.equals("pending")) {
                                snackbar.getView().setBackgroundColor(Color.parseColor("#576D9E"))
                                snackbar.show()
                                // Used purely as a five-second delay: onTick does nothing, and
                                // onFinish dismisses the snackbar and starts the next check.
                                object : CountDownTimer(5000, 1) {
                                    override fun onFinish() {
                                        snackbar.dismiss()
                                        checkTrueMoney(
                                            viewDialog,
                                            section_id,
                                            pinCode,
                                        )
                                    }
                                    override fun onTick(millisUntilFinished: Long) {}
                                }.start()
                            } else {
                                snackbar.dismiss()
                                text_code?.let { viewDialog.showSackBar(it, "#E32F17") }
                            }
                        }
                    } else {
                        showToast(context, "Error not connection", 0)
                    }
                }

                override fun onFailure(call: Call<Paytm>, t: Throwable) {
                    Log.d("Un connect+++++", "  " + t.message)
                    showToast(context, "Error not connection", 0)
                }
            })
    }

    /**
     * Logout asks for confirmation in a dialog. Confirming removes the stored session id and user
     * mode, then restarts at SplashActivity.
     */
    private fun initLogOut() {
        //initLogOut
        val btn_logout = requireView().findViewById<TextView>(R.id.tab_logout)
        btn_logout?.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    navigationMenuCallback.navMenuToggle(true)
                }
            }
            false
        }

        requireView().findViewById<TextView>(R.id.tab_logout).setOnClickListener {
            val dialog = Dialog(requireActivity())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.customdialog_logout)

            val ok = dialog.findViewById<TextView>(R.id.ok)
            val cancel = dialog.findViewById<TextView>(R.id.cancel)
            ok.setOnClickListener {
                val intent = Intent(context, SplashActivity::class.java)

                val sharedPref: SharedPreferences? = context?.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                sharedPref?.edit()?.remove(KEY_SESSIONID)?.apply()
                sharedPref?.edit()?.remove(KEY_USERMODE)?.apply()

                // CLEAR_TASK together with NEW_TASK clears the current task, so Back cannot return
                // to the logged-out screens.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            // Cancel and the exit icon both just close the dialog and leave the stored session
            // untouched.
            cancel.setOnClickListener {

                dialog.cancel()
            }

            dialog.findViewById<ImageView>(R.id.exit)
                .setOnClickListener {

                    dialog.dismiss()
                }
            dialog.show()
        }
    }

    /**
     * Checking timer_status alone is enough, because getQR assigns timer_countdown first in the
     * same branch, so both exist whenever timer_status does.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::timer_status.isInitialized) {
            timer_status.cancel()
            timer_countdown.cancel()
        }
    }

    /**
     * Inflates the account layout without attaching it; the fragment manager attaches it to the
     * container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_, container, false)
    }

    companion object {

        @JvmStatic
        fun newInstance() =
            FragmentAccount().apply {
                arguments = Bundle()
            }
    }

    /**
     * The browse host asks for this adapter; it is built around a new FragmentAccount instance,
     * not this one.
     */
    override fun getMainFragmentAdapter(): MainFragmentAdapter<*> {
        return PageFragmentAdapterImpl3(FragmentAccount())
    }

    /**
     * Must be called before the user presses DPAD_LEFT on any tab, because every tab's key
     * listener reads this lateinit field.
     */
    fun setNavigationMenuCallback(callback: NavigationMenuCallback) {
        navigationMenuCallback = callback
    }
}
