/*
 * Activity that takes the SMS code sent to the user and checks it with the server. The session id,
 * user mode, password, user id and phone number arrive as intent extras. The phone number is shown
 * on screen, and user_id plus the typed code go to checkverify. On a "success" status, the phone,
 * session id and user mode are written to the shared preferences file, any stored password is
 * removed, and the user is sent back to the login screen. A wrong code shows an error line, while
 * a network failure shows a snackbar that offers a retry after ten seconds.
 */
package com.elbedex.tv.leanback.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.CheckVerify
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.KEY_USERMODE
import com.elbedex.tv.leanback.ui.user.login.api.LoginApi
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfirmOtp: Activity() {
    var submit: Button? = null
    var txtNumber: TextView? = null
    var txtErr: TextView? = null
    var otp_code: EditText? = null
    /**
     * Filled from intent extras in onCreate; each is null when its extra is absent.
     */
    var session_id: String? = null
    var user_mode: String? = null
    var password: String? = null
    var user_id: String? = null
    var phone: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)//Remove title bar
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)//Remove notification bar
        setContentView(R.layout.activity_confirm_otp)
        txtNumber = findViewById(R.id.txtNum)
        submit = findViewById(R.id.submit_Otp)
        otp_code = findViewById(R.id.otp_Code)
        txtErr = findViewById(R.id.txtErrOtp)
        session_id = intent.getStringExtra("SESSION_ID")
        user_mode = intent.getStringExtra("USER_MODE")
        password = intent.getStringExtra("password")
        user_id = intent.getStringExtra("user_id")
        phone = intent.getStringExtra("phone_number")
        // String.plus accepts null, so a missing phone extra shows the text "null" rather than
        // failing.
        txtNumber!!.setText("OTP SMS is sent to your phone number ".plus(phone))

        submit!!.setOnClickListener {
            // Cleared on every press so an earlier error does not stay on screen while the new
            // check runs.
            txtErr!!.setText("")
            val code =otp_code!!.text.toString()
            // Sends whatever is typed, including an empty string, and leaves the check to the
            // server.
            val callBackVerify = LoginApi.Login.loginCallback.checkverify(user_id, code)
            callBackVerify.enqueue(object : Callback<CheckVerify> {
                override fun onResponse(call: Call<CheckVerify>, response: Response<CheckVerify
                    >) {
                    val CheckOtp = response.body()
                    // An HTTP error, an empty body and any status other than "success" all fall to
                    // the wrong-code branch.
                    if (response.isSuccessful && CheckOtp != null && CheckOtp!!.status == "success") {
                        val sharedPreferences: SharedPreferences =
                            getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        editor.putString("phone", phone)
                        editor.remove("password")
                        editor.putString(KEY_SESSIONID, session_id)
                        editor.putString(KEY_USERMODE, user_mode)
                        // commit writes synchronously, so the new session id and user mode are on
                        // disk before the login screen opens.
                        editor.commit()
                        this@ConfirmOtp.toast("OTP Confirmed, please login again")
                        val login = Intent(
                            applicationContext,
                            LoginActivity::class.java
                        )
                        // CLEAR_TOP with NEW_TASK removes activities above an existing login
                        // screen, and finish drops this screen so Back does not return to it.
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(login)
                        this@ConfirmOtp.finish()
                    } else {
                        // Shown both for a rejected code and for an unsuccessful reply. The log
                        // records the server's status and message, which print as null when there
                        // is no body.
                        txtErr!!.setText("OTP code incorrect")
                        txtErr!!.visibility = View.VISIBLE
                            Log.d("StatusCheckOTP",CheckOtp?.status+" == "+CheckOtp?.message)

                    }
                }
                override fun onFailure(call: Call<CheckVerify>, t: Throwable) {
                    Log.e("++Error++", t.message.toString())
                    // The snackbar is made indefinite on the next line, overriding LENGTH_LONG, so
                    // it stays until the timer below changes it.
                    val mSnackbar = Snackbar.make(findViewById(R.id.root_viewRegister),
                        "Connecting, please wait...", Snackbar.LENGTH_LONG)
                    mSnackbar.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE)
                    // The timer runs ten seconds with one-second ticks that do nothing. When it
                    // finishes, the message changes to a failure, a RETRY action recreates the
                    // activity, and focus moves to the snackbar so the remote can reach RETRY.
                    object : CountDownTimer(10000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {}
                        override fun onFinish() {
                            mSnackbar.setText("Connecting failed!")
                            mSnackbar.setAction("RETRY") { recreate() }
                            mSnackbar.view.requestFocus()
                        }
                    }.start()
                    mSnackbar.show()

                }

            })
        }

    }


}
