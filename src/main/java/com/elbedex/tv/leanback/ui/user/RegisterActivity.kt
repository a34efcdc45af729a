/*
 * Runs a two-step phone sign-up screen. The first button asks the server to send a one-time code
 * to the entered phone. Only a reply with status "ok" reveals the code, password, confirmation and
 * referral fields and the register button. The register button checks the fields locally, then
 * submits all five values. On an "ok" reply it updates the shared preferences file and opens the
 * login screen. Both calls handle network failure the same way: a snackbar that stays up and,
 * after ten seconds, offers a retry that recreates the activity.
 */
package com.elbedex.tv.leanback.ui.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.CheckVerify
import com.elbedex.tv.leanback.model.RegisterResponse
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.user.login.api.LoginApi
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity
import kotlinx.android.synthetic.main.activity_register.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("Registered")
class RegisterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        findViewById<TextView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        // recreate() in the retry actions runs onCreate again, so these listeners are wired anew
        // on every retry.
        registerfun()
    }

    private fun registerfun() {
        findViewById<EditText>(R.id.editTextPhone).requestFocus()
        findViewById<Button>(R.id.btnOTP).setOnClickListener {
            val phone = editTextPhone.text.toString().trim()
            if (phone.isEmpty()) {
                editTextPhone.error = getString(R.string.phone_required)
                editTextPhone.requestFocus()
                return@setOnClickListener
            }
            // Retrofit runs the request in the background and delivers onResponse or onFailure on
            // the main thread, so the view changes below need no thread switch.
            LoginApi.Login.loginCallback.sendotp(phone)
                    .enqueue(object : Callback<CheckVerify> {
                        @SuppressLint("SetTextI18n")
                        override fun onResponse(call: Call<CheckVerify>, response: Response<CheckVerify>) {
                            Log.e("", "post submitted to API." + response.body())
                            val r = response.body()
                            // A non-2xx response or an empty body matches neither branch, so
                            // nothing is shown and the hidden fields stay hidden.
                            if (response.isSuccessful && r != null) {
                                // Only the exact string "ok" counts as success; any other status
                                // puts the server's message on the phone field as its error.
                                if (r.status == "ok") {
                                    btnOTP.beGone()
                                    otp_container.beVisible()
                                    pass_container.beVisible()
                                    pass2_container.beVisible()
                                    refcode_container.beVisible()
                                    btnRegister.beVisible()
                                    // The server's message is shown in a snackbar anchored to
                                    // root_viewRegister.
                                    val snackbar = Snackbar.make(findViewById(R.id.root_viewRegister), r.message, Snackbar.LENGTH_LONG)
                                    snackbar.show()
                                    editTextOTP.requestFocus()
                                } else {
                                    editTextPhone.error = r.message
                                    editTextPhone.requestFocus()
                                }
                            }
                        }

                        override fun onFailure(call: Call<CheckVerify>, t: Throwable) {
                            Log.e("++Error++", "${t.message}")
                            val snackbar = Snackbar.make(findViewById(R.id.root_viewRegister), "Connecting, please wait...", Snackbar.LENGTH_LONG)
                            // Replacing LENGTH_LONG with LENGTH_INDEFINITE keeps the snackbar up
                            // until the user acts, which the retry action needs.
                            snackbar.duration = Snackbar.LENGTH_INDEFINITE
                            // 10 * 1000 = 10000 ms total with 1000 ms ticks; onTick does nothing,
                            // so only onFinish matters, ten seconds after the failure.
                            object : CountDownTimer(10 * 1000, 1000) {
                                @SuppressLint("SetTextI18n")
                                override fun onTick(millisUntilFinished: Long) {
                                }
                                override fun onFinish() {
                                    snackbar.setText("Connecting failed!")
                                    snackbar.setAction("RETRY") {
                                        recreate()
                                    }
                                    // Moving focus to the snackbar lets the retry action be
                                    // reached without touch.
                                    snackbar.view.requestFocus()
                                }
                            }.start()
                            // The snackbar shows "Connecting, please wait..." at once; the timer
                            // swaps in the failure text later.
                            snackbar.show()
                        }
                    })
        }

        findViewById<Button>(R.id.btnRegister).setOnClickListener {

            // Every value is trimmed, so input made only of spaces counts as empty in the checks
            // below.
            val phone = editTextPhone.text.toString().trim()
            val otp = editTextOTP.text.toString().trim()
            val password = editTextPassword.text.toString().trim()
            val cpass = editTextConfirmPass.text.toString().trim()
            val refcode = editTextCoupon.text.toString().trim()

            // The checks run in the order phone, password, confirmation, code, and only the first
            // empty field gets an error and focus.
            if (phone.isEmpty()) {
                editTextPhone.error = getString(R.string.phone_required)
                editTextPhone.requestFocus()
                return@setOnClickListener
            }

            if (password.isEmpty()) {
                editTextPassword.error = getString(R.string.password_required)
                editTextPassword.requestFocus()
                return@setOnClickListener
            }

            if (cpass.isEmpty()) {
                editTextConfirmPass.error = getString(R.string.confirm_password)
                editTextConfirmPass.requestFocus()
                return@setOnClickListener
            }

            // The referral code has no check, so it may be sent as an empty string.
            if (otp.isEmpty()) {
                editTextOTP.error = getString(R.string.register_otp)
                editTextOTP.requestFocus()
                return@setOnClickListener
            }

            // Both password values are passed on as entered; this handler only checks that they
            // are not empty.
            LoginApi.Login.loginCallback.userRegister(
                    phone,
                    otp,
                    password,
                    cpass,
                    refcode
            ).enqueue(object : Callback<RegisterResponse> {
                override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {
                    Log.e("", "post submitted to API." + response.body())
                    val r = response.body()
                    // Success needs a 2xx response, a body and status "ok" together; any other
                    // combination goes to the toast branch.
                    if (response.isSuccessful && r != null && r.status == "ok") {
                        // Stores the registered phone under "phone" and deletes any "password"
                        // entry in the KEY_FILESHARE file; apply() writes the change
                        // asynchronously.
                        val preferences = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                        val edit = preferences.edit()
                        edit.putString("phone", phone)
                        edit.remove("password")
                        edit.apply()

                        val intent = Intent(this@RegisterActivity, LoginActivity::class.java)
                        // This activity is not finished, so it stays on the back stack under the
                        // login screen.
                        startActivity(intent)
                    } else {
                        // With a null body, r?.message is null and toString() turns it into the
                        // text "null", which is what the toast shows.
                        this@RegisterActivity.toast(r?.message.toString())
                    }
                }

                override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                    Log.e("++Error++", "${t.message}")
                    // This is the same failure handling as the code request: an indefinite
                    // snackbar, then "Connecting failed!" with a RETRY action after 10000 ms.
                    val snackbar = Snackbar.make(findViewById(R.id.root_viewRegister), "Connecting, please wait...", Snackbar.LENGTH_LONG)
                    snackbar.duration = Snackbar.LENGTH_INDEFINITE
                    object : CountDownTimer(10 * 1000, 1000) {
                        @SuppressLint("SetTextI18n")
                        override fun onTick(millisUntilFinished: Long) {
                        }
                        override fun onFinish() {
                            snackbar.setText("Connecting failed!")
                            snackbar.setAction("RETRY") {
                                recreate()
                            }
                            snackbar.view.requestFocus()
                        }
                    }.start()
                    snackbar.show()
                }
            })
        }

    }
}
