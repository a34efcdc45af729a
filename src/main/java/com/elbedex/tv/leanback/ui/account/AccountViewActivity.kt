/*
 * Shows the signed-in user's account screen on a TV layout, with a profile tab, a package tab and
 * a log-out tab. The profile and package views are filled from a preferences file. A summary
 * request refreshes that file and then redraws both tabs. From the package tab the user can redeem
 * a coupon or a TrueMoney PIN through asynchronous Retrofit calls whose callbacks report success
 * or an error in a snackbar. A pending TrueMoney PIN is polled again every five seconds until the
 * server returns a final status.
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
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity

import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.Paytm
import com.elbedex.tv.leanback.model.Submit_Coupon
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beInvisible
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.hideKeyboard
import com.elbedex.tv.leanback.model.showSackBar
import com.elbedex.tv.leanback.model.showToast
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.packages.BuyPackageActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.Pagetest
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity

import retrofit2.Call
import retrofit2.Callback

// AccountViewActivity สำหรับผู้ใช้ในการดูข้อมูลของตัวเอง
class AccountViewActivity : FragmentActivity() {
    /**
     * Opened in onCreate, so initprofile and initPackage must not run before it is set.
     * callPackage writes through its own getSharedPreferences call on the same file name, and
     * Android hands back one shared instance per name, so this reference sees those writes.
     */
    private var sharedPref: SharedPreferences? = null
    private var titleId: Int? = null

    /**
     * Result contract for payTrueMoney. onSuccess receives the status string, the session id that
     * was sent and the PIN that was sent, so the caller can pass the same pair on to
     * checkTrueMoney. onError receives the server's message, which may be null.
     */
    interface CallBackSendPin {
        fun onSuccess(status: String, section_id: String?, pinCode: String)
        fun onError(message: String?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, so this and the
        // fullscreen flags stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_account_view)

        sharedPref = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        // callPackage only queues the request, so initprofile and initPackage below first show
        // values saved by an earlier summary response; its reply fills them in again once saved.
        callPackage()
        // These calls also register the tab and button listeners, so they run even while the cache
        // is still empty. Empty values then show as blank text.
        initprofile()
        initPackage()
        initLogOut()

        //กดปุ่ม back เพื่อกลับ
        findViewById<TextView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Fetches the account summary with the shared session id and copies its fields into the
     * preferences file. The tabs read their values only from that file, never from the response.
     */
    private fun callPackage() {
        PersonCategoryApi.PlayerCallApi.person_api.callSummary(MenuActivity.sessionId)
            .enqueue(object : Callback<Summary> {
                override fun onResponse(call: Call<Summary>, response: retrofit2.Response<Summary>) {
                    // The body is null when the HTTP call did not succeed, so status and data are
                    // read null-safely and then checked together with isSuccessful.
                    val condition = response.body()?.status
                    val data = response.body()?.data
                    if (response.isSuccessful && condition == "ok") {

                        val username = data?.user_username
                        val pack = data?.`package`
                        // The language is chosen once per response. With locale "th" the Thai text
                        // fields are stored, and with any other locale the English ones, under the
                        // same keys.
                        val days_left =
                            if (Pagetest.myLanguageLocale == "th") data?.days_left_th else data?.days_left_en
                        val days_left_num = data?.days_left
                        val referral = data?.user_referral_code
                        val balance = data?.user_money?.toString()
                        val day =
                            if (Pagetest.myLanguageLocale == "th") data?.user_package_time_left_th else data?.user_package_time_left


                        val editor = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE).edit()
                        editor.putString("phoneuser", username)
                        editor.putString("packuser", pack)
                        editor.putString("days_left", days_left)
                        editor.putString("referral", referral)
                        editor.putString("day", day)
                        // balance is already a nullable String, so toString turns a missing
                        // balance into the text "null" rather than leaving the key absent.
                        editor.putString("balance", balance.toString())
                        editor.putInt("days_left_num", days_left_num!!)
                        // commit writes synchronously, so the initprofile and initPackage calls
                        // just below read the values saved here. Setting a listener again replaces
                        // the earlier one, so the repeat calls do not stack handlers.
                        editor.commit()
                        initprofile()
                        initPackage()

                    } else {
                        // A non-"ok" status only logs. The screen keeps whatever values were
                        // cached before.
                        Log.d("check_server", "$condition: ไม่สามารถเชื่อมต่อกับเซิฟเวอร์ได้: กรุณาลองใหม่อีกครั้ง")
                    }
                }

                // Network failures are logged only, and the cached values stay on screen.
                override fun onFailure(call: Call<Summary>, t: Throwable) {
                    Log.d("", t.message.toString())
                }
            })
    }


    //หน้าข้อมูลทั่วไป
    // อีเมล์, เบอร์โทร, รหัส Affiliate
    private fun initprofile() {
        // Selecting the profile tab moves the marker to the first indicator and swaps package_ln
        // out for profile_ln. initPackage and initLogOut do the same for their own indicators.
        findViewById<TextView>(R.id.txt_name).setOnClickListener {
            val check_select = findViewById<ImageView>(R.id.select)
            beVisible(check_select)
            val check_select1 = findViewById<ImageView>(R.id.select1)
            beInvisible(check_select1)
            val check_select2 = findViewById<ImageView>(R.id.select2)
            beInvisible(check_select2)

            val packageln = findViewById<LinearLayout>(R.id.package_ln)
            beGone(packageln)
            val profileln = findViewById<LinearLayout>(R.id.profile_ln)
            beVisible(profileln)
        }

        val phoneuser = sharedPref?.getString("phone", null)
        val email = sharedPref?.getString("email", null)
        val referral = sharedPref?.getString("referral", null)

        // A null or empty email is replaced by a few spaces rather than left empty.
        if (email != null && email != "") {
            findViewById<TextView>(R.id.txt_email).setText(email)
        } else {
            findViewById<TextView>(R.id.txt_email).setText("   ")
        }


        // TextView.setText(null) shows empty text, so missing cache entries leave blank fields
        // instead of failing.
        findViewById<TextView>(R.id.txt_phone).setText(phoneuser)
        findViewById<TextView>(R.id.txt_aff).setText(referral)

        findViewById<TextView>(R.id.change_pass).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<TextView>(R.id.change_pass).setBackgroundColor(resources.getColor(R.color.color_focus))
            } else {
                findViewById<TextView>(R.id.change_pass).setBackgroundColor(resources.getColor(R.color.default_background))
            }
        }

        // phoneuser is captured when this listener is set. It holds the newer value only after
        // callPackage calls initprofile again.
        findViewById<TextView>(R.id.change_pass).setOnClickListener {
            val i = Intent(it.context, EditViewActivity::class.java)
            i.putExtra("Session_ID", MenuActivity.sessionId)
            i.putExtra("Phone_ID", phoneuser)
            it.context.startActivity(i)
        }

    }

    //หน้ารายละเอียดแพ็กเกจ
    // แพ็กเกจที่เป็นอยู่ เงินคงเหลือ
    private fun initPackage() {
        findViewById<TextView>(R.id.txt_name1).setOnClickListener {
            val check_select = findViewById<ImageView>(R.id.select)
            beInvisible(check_select)
            val check_select1 = findViewById<ImageView>(R.id.select1)
            beVisible(check_select1)
            val check_select2 = findViewById<ImageView>(R.id.select2)
            beInvisible(check_select2)

            val profileln = findViewById<LinearLayout>(R.id.profile_ln)
            beGone(profileln)
            val packageln = findViewById<LinearLayout>(R.id.package_ln)
            beVisible(packageln)
        }

        val packuser = sharedPref?.getString("packuser", null)
        val expiry = sharedPref?.getString("days_left", null)
        val balance = sharedPref?.getString("balance", null)

        val time_left = sharedPref?.getString("day", null)
        // Only the text before the first space is shown as the expiry date. For example, a stored
        // value "A B" shows "A", a value with no space shows in full, and a missing value leaves
        // the field blank.
        val expiry_date = time_left?.split(" ")

        findViewById<TextView>(R.id.txt_package).setText(packuser)
        findViewById<TextView>(R.id.txt_expiry).setText(expiry)
        findViewById<TextView>(R.id.txt_expiry_date).setText(expiry_date?.get(0))
        findViewById<TextView>(R.id.txt_balance).setText(balance)


        //button submit_coupon ใส่คูปอง
        findViewById<TextView>(R.id.submit_coupon).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The same focus pattern is used on every button: the focus color while selected
                // by the D-pad, and the default background otherwise.
                findViewById<TextView>(R.id.submit_coupon).setBackgroundColor(resources.getColor(R.color.color_focus))
            } else {
                findViewById<TextView>(R.id.submit_coupon).setBackgroundColor(resources.getColor(R.color.default_background))
            }
        }

        //button true money
        findViewById<TextView>(R.id.true_money).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<TextView>(R.id.true_money).setBackgroundColor(resources.getColor(R.color.color_focus))
            } else {
                findViewById<TextView>(R.id.true_money).setBackgroundColor(resources.getColor(R.color.default_background))
            }
        }

        //button change_pack เปลี่ยนแพ็กเกจ
        findViewById<TextView>(R.id.change_pack).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<TextView>(R.id.change_pack).setBackgroundColor(resources.getColor(R.color.color_focus))
            } else {
                findViewById<TextView>(R.id.change_pack).setBackgroundColor(resources.getColor(R.color.default_background))
            }
        }

        findViewById<TextView>(R.id.submit_coupon).setOnClickListener {
            // The input is trimmed first, so a code made only of spaces is rejected as empty.
            // Focus then returns to the field so the error is visible.
            if (findViewById<EditText>(R.id.edit_coupon).text.toString().trim().isEmpty()) {
                findViewById<EditText>(R.id.edit_coupon).setError(getString(R.string.Serial_C_required))
                findViewById<EditText>(R.id.edit_coupon).requestFocus()
                return@setOnClickListener
            } else {
                val section_id = MenuActivity.sessionId
                val serial_coupons = findViewById<EditText>(R.id.edit_coupon).text.toString().trim()

                // The reply arrives asynchronously. Nothing in the field or screen changes until
                // one of the callbacks below runs.
                payCoupons(
                    section_id,
                    serial_coupons,
                    object : AccountFragment.CallBackSendPin {
                        override fun onSuccess(
                            status: String,
                            section_id: String?,
                            pinCode: String
                        ) {
                            // section_id is the non-null session id passed in, so the success
                            // snackbar shows the raw status text.
                            section_id?.let {

                                showSackBar(
                                    findViewById<LinearLayout>(R.id.package_ln), status,
                                    "#00FF33"
                                )
                            }
                        }
                        override fun onError(message: String?) {
                            message?.let {
                                // Known server codes map to English messages. Any other non-null
                                // code becomes an empty message, while a null message (for example
                                // an HTTP error with no body) shows no snackbar at all.
                                val message_error = when (message) {
                                    "coupon_wrongcode" -> "Invalid Coupon Code!"
                                    "coupon_nocode" -> "Coupon Code not sent!"
                                    "coupon_wrongpackage" -> "Coupon is not for this package!"
                                    "coupon_expired" -> "Coupon has expired!"
                                    "coupon_already_used" -> "Coupon has already been used!"
                                    "coupon_package_not_match" -> "Coupon does not match your current package!"
                                    else -> ""
                                }
                                showSackBar(
                                    findViewById<LinearLayout>(R.id.package_ln),
                                    message_error,
                                    "#E32F17"
                                )
                            }
                        }
                    }
                )
            }
        }

        //button true_money
        findViewById<TextView>(R.id.true_money).setOnClickListener {
            showDialogTrueMoney(MenuActivity.sessionId)
        }
        // Opens the package purchase screen with the current session id.
        findViewById<TextView>(R.id.change_pack)?.let {
            it.setOnClickListener {
                val i = Intent(it.context, BuyPackageActivity::class.java)
                i.putExtra("Session_ID", MenuActivity.sessionId)
                it.context.startActivity(i)
            }
        }

    }


    //หน้าออกจากระบบ
    private fun initLogOut() {
        // Selecting the log-out tab marks the third indicator and opens a confirmation dialog. The
        // profile and package panels are not hidden.
        findViewById<TextView>(R.id.txt_name2).setOnClickListener {
            val check_select = findViewById<ImageView>(R.id.select)
            beInvisible(check_select)
            val check_select1 = findViewById<ImageView>(R.id.select1)
            beInvisible(check_select1)
            val check_select2 = findViewById<ImageView>(R.id.select2)
            beVisible(check_select2)

            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.customdialog_logout)

            val ok = dialog.findViewById<TextView>(R.id.ok)
            val cancel = dialog.findViewById<TextView>(R.id.cancel)

            ok.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    ok.setBackgroundColor(resources.getColor(R.color.color_focus))
                } else {
                    ok.setBackgroundColor(resources.getColor(R.color.default_background))
                }
            }
            cancel.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    cancel.setBackgroundColor(resources.getColor(R.color.color_focus))
                } else {
                    cancel.setBackgroundColor(resources.getColor(R.color.default_background))
                }
            }

            ok.setOnClickListener {
                val i = Intent(this, LoginActivity::class.java)
                val editor =
                    getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE).edit()
                // Only the session id is removed. Cached profile and package values stay in the
                // file. commit writes synchronously, so the key is gone before LoginActivity
                // starts, on a cleared task so that back cannot return to the signed-in screens.
                editor.remove(KEY_SESSIONID)
                editor.commit()
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
            }
            cancel.setOnClickListener {
                // With no cancel listener set, cancel here ends the dialog just as dismiss does on
                // the exit icon.
                dialog.cancel()
            }
            val exit = dialog.findViewById<ImageView>(R.id.exit)
            exit.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }


    //เงื่อนไข+การตั้งค่าของ ให้Popupขึ้นมาเป็น success หรือ error
    private fun payCoupons(
        section_id: String,
        serial_coupons: String,
        onCheckPin: AccountFragment.CallBackSendPin
    ) {
        PersonCategoryApi.PlayerCallApi.person_api.submitCoupon(section_id, serial_coupons)
            .enqueue(object : Callback<Submit_Coupon> {
                override fun onResponse(
                    call: Call<Submit_Coupon>,
                    response: retrofit2.Response<Submit_Coupon>
                ) {
                    val check_status = response.body()?.status
                    val message = response.body()?.message
                    if (response.isSuccessful && check_status == "success") {
                        onCheckPin.onSuccess(check_status, section_id, serial_coupons)
                    } else {
                        onCheckPin.onError(message)
                    }
                }

                // Connection failures show a toast and invoke neither callback method, so the
                // caller's UI is not updated.
                override fun onFailure(call: Call<Submit_Coupon>, t: Throwable) {
                    Log.d("Un connect+++++", "  " + t.message)
                    showToast(this@AccountViewActivity, "Error not connection", 0)
                }
            })
    }


    //Pop up สำหรับเติมเงินด้วยรหัส TrueMoney
    private fun showDialogTrueMoney(sessionId: String) {
        val builder = Dialog(this)
        builder.setContentView(R.layout.dialog_truemoney)
        builder.setCanceledOnTouchOutside(false)

        // The window is sized to its content, centred, and given a transparent decor background so
        // the layout's own shape shows.
        builder.window?.let {
            it.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.CENTER)
            it.decorView.setBackgroundResource(android.R.color.transparent)
        }
        val trueMoney = builder.findViewById<CoordinatorLayout>(R.id.trueMoney_page)
        val dialog_pin = builder.findViewById<EditText>(R.id.pin_tm)
        val dialog_button = builder.findViewById<TextView>(R.id.buttonConfirm)
        val dialog_button1 = builder.findViewById<Button>(R.id.buttonCancel)
        val back = builder.findViewById<ImageView>(com.elbedex.tv.leanback.R.id.back)

        // D-pad down from the PIN field goes straight to the confirm button.
        dialog_pin.nextFocusDownId = R.id.buttonConfirm

        dialog_button.setOnClickListener {

            if (dialog_pin.text.toString().trim().isEmpty()) {
                dialog_pin.setError(getString(R.string.Serial_N_required))
                dialog_pin.requestFocus()
                return@setOnClickListener
            } else {
                val section_id = sessionId
                val pinCode = dialog_pin.text.toString().trim()
                // A successful submit only means the PIN was accepted for processing. The final
                // outcome comes from checkTrueMoney, which anchors its snackbars to the dialog's
                // root view.
                payTrueMoney(
                    section_id,
                    pinCode,
                    object : CallBackSendPin {
                        override fun onSuccess(
                            status: String,
                            section_id: String?,
                            pinCode: String
                        ) {
                            section_id?.let {
                                checkTrueMoney(
                                    trueMoney,
                                    section_id,
                                    pinCode
                                )
                            }
                        }
                        override fun onError(message: String?) {
                            message?.let {
                                // Errors from the submit step show the server message as it is,
                                // without the code mapping used in checkTrueMoney.
                                showSackBar(trueMoney!!, message, "#E32F17")
                            }
                        }
                    }
                )

            }

        }

        back.setOnClickListener {
            builder.dismiss()
        }

        // Hides the on-screen keyboard as soon as D-pad focus reaches the confirm button.
        dialog_button.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) hideKeyboard(view)
        }

        builder.show()
    }


    //การตั้งค่าของ ให้Popupขึ้นมาเป็น success หรือ error
    private fun payTrueMoney(
        section_id: String,
        pinCode: String,
        onCheckPin: CallBackSendPin
    ) {
        PersonCategoryApi.PlayerCallApi.person_api.buytm(section_id, pinCode)
            .enqueue(object : Callback<Paytm> {
                override fun onResponse(call: Call<Paytm>, response: retrofit2.Response<Paytm>) {
                    val check_status = response.body()?.status
                    val message = response.body()?.message
                    if (response.isSuccessful && check_status == "success") {
                        onCheckPin.onSuccess(check_status, section_id, pinCode)
                    } else {
                        onCheckPin.onError(message)
                    }
                }

                // Uses the application context for the toast, so it does not depend on the dialog
                // still being shown.
                override fun onFailure(call: Call<Paytm>, t: Throwable) {
                    Log.d("Un connect+++++", "  " + t.message)
                    showToast(applicationContext, "Error not connection", 0)
                }
            })
    }

    // ตรวจสอบสถานะรหัส ถ้ายัง pending จะตรวจซ้ำหลัง 5 วินาที
    internal fun checkTrueMoney(
        viewDialog: View?,
        section_id: String,
        pinCode: String
    ) {
        PersonCategoryApi.PlayerCallApi.person_api.checktm(section_id, pinCode)
            .enqueue(object : Callback<Paytm> {
                override fun onResponse(call: Call<Paytm>, response: retrofit2.Response<Paytm>) {
                    val check_status = response.body()?.status
                    // A new snackbar is created for each reply. It is shown only in the pending
                    // branch, and its dismiss calls in the other branches act on this new
                    // instance.
                    val snackbar = Snackbar.make(viewDialog!!, "Pending...", Snackbar.LENGTH_INDEFINITE)
                    val message = response.body()?.message
                    // Only two server messages have their own text. Any other message, including
                    // null, is shown as "WRONG_CODE".
                    val message_error = when (message) {
                        "NUMBER_INVALID" -> "Invalid TM Code!"
                        "ALREADY_USED" -> "TM Code already used!"
                        else -> "WRONG_CODE"
                    }
                    // A non-2xx reply ends polling with a connection toast, whatever status it
                    // carried.
                    if (response.isSuccessful) {
                        if (check_status.equals("success")) {
                            snackbar.dismiss()
                            showSackBar(viewDialog, check_status!!, "#00FF33")
                        } else if (check_status.equals("pending")) {
                            snackbar.view.setBackgroundColor(Color.parseColor("#576D9E"))
                            snackbar.show()
                            // The 1 ms tick interval is unused, since onTick is empty. Only
                            // onFinish matters: after 5000 ms it clears the pending bar and issues
                            // the next check with the same session id and PIN.
                            object : CountDownTimer(5000, 1) {
                                override fun onTick(millisUntilFinished: Long) {}
                                override fun onFinish() {
                                    snackbar.dismiss()
                                    checkTrueMoney(viewDialog, section_id, pinCode)
                                }
                            }.start()
                        } else {
                            // Any status other than success or pending is final and stops polling
                            // with the mapped error text.
                            snackbar.dismiss()
                            showSackBar(viewDialog, message_error, "#E32F17")
                        }
                    } else {
                        showToast(applicationContext, "Error not connection", 0)
                    }
                }

                // A network failure also stops polling, because no timer is started on this path.
                override fun onFailure(call: Call<Paytm>, t: Throwable) {
                    Log.d("Un connect+++++", "  " + t.message)
                    showToast(applicationContext, "Error not connection", 0)
                }
            })
    }
}
