/*
 * Runs a two-stage password reset screen. The stage is read from which input panels are visible
 * rather than from any field. Submit first sends the phone number through request(). On a
 * "success" reply, request() swaps the phone panel for the code and password panels. The next
 * submit sends those values through process(), which on success swaps in a finish message and a
 * button back to login. Both calls are Retrofit callbacks that run after the click handler has
 * returned. Network failures in either stage end in the same snackbar that can restart the
 * activity.
 */
package com.elbedex.tv.leanback.ui.user

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.Forgetpass
import com.elbedex.tv.leanback.model.Processpass
import com.elbedex.tv.leanback.model.beGone
import com.elbedex.tv.leanback.model.beVisible
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.user.login.api.LoginApi
import com.elbedex.tv.leanback.ui.user.login.view.LoginActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPassword : AppCompatActivity() {
    /**
     * All state lives in view visibility, so this method only wires listeners. The panels shown at
     * start come from the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgetpassword)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Routes the on-screen back label through the same path as the system back key.
        findViewById<TextView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btnsubmit).setOnClickListener {
            // Stage one is chosen whenever the phone panel is anything but GONE, so an INVISIBLE
            // panel still counts as showing.
            if (findViewById<LinearLayout>(R.id.textInputLayoutPhone).visibility != View.GONE) {
                // Trimming makes a whitespace-only entry count as empty, so it is rejected below.
                val txtphone = findViewById<EditText>(R.id.editTextPhone).text.toString().trim()

                if (txtphone.isEmpty()) {
                    findViewById<EditText>(R.id.editTextPhone).error = getString(R.string.phone_required)
                    findViewById<EditText>(R.id.editTextPhone).requestFocus()
                    // Returning here leaves the overlay hidden and sends nothing.
                    return@setOnClickListener
                }

                // Only enqueues the call. The overlay below is shown right away, before any reply
                // arrives.
                request(txtphone)

                findViewById<FrameLayout>(R.id.root_frmView).beVisible()
                // This 3000 ms timer ticks every 1000 ms but acts only in onFinish. It hides the
                // overlay 3 seconds after submit on its own clock; only request() swaps the
                // panels, on a "success" status.
                object : CountDownTimer(3000, 1000)
                {
                    override fun onFinish() {
                        findViewById<FrameLayout>(R.id.root_frmView).beGone()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                    }
                }.start()
            }
            else if(findViewById<LinearLayout>(R.id.textInputLayoutCode).visibility != View.GONE && findViewById<LinearLayout>(R.id.textInputLayoutPassword).visibility != View.GONE)
            {
                val txtCode = findViewById<EditText>(R.id.editTextCode).text.toString().trim()
                val txtPassword = findViewById<EditText>(R.id.editTextPassword).text.toString().trim()

                // The code is checked before the password, so only the first empty field gets an
                // error and focus.
                if (txtCode.isEmpty()) {
                    findViewById<EditText>(R.id.editTextCode).error = "ResetCode required"
                    findViewById<EditText>(R.id.editTextCode).requestFocus()
                    return@setOnClickListener
                }

                if (txtPassword.isEmpty()) {
                    findViewById<EditText>(R.id.editTextPassword).error = "New password required"
                    findViewById<EditText>(R.id.editTextPassword).requestFocus()
                    return@setOnClickListener
                }

                // Both values are sent trimmed. The password is not compared against a
                // confirmation field anywhere here.
                process(txtCode, txtPassword)
            }
        }
    }

    /**
     * Asks the server to start a reset for the given phone number and moves to stage two only when
     * the reply body has status "success".
     */
    private fun request(Phone: String){
        Log.d("pkkkk", Phone)
        LoginApi.Login.loginCallback.requestPass(Phone)
            .enqueue(object : Callback<Forgetpass> {
                override fun onResponse(
                    call: Call<Forgetpass>,
                    response: Response<Forgetpass>
                ) {
                    if (response.isSuccessful) {
                        // The safe call makes a null body fail this exact string match. A null
                        // body then falls to the toast branch, like any other status.
                        if (response.body()?.status == "success") {

                            Log.d("", "post request to API" + response.body()!!)
                            Log.d("", "post status to API" + response.body()!!.status)
                            Log.d("", "post msg to API" + response.body()!!.message)

                            // Waits 3 s before switching panels, roughly lining up with the click
                            // handler's own 3 s overlay timer. Both timers hide the overlay, which
                            // does no harm.
                            object : CountDownTimer(3000, 1000) {
                                override fun onFinish() {
                                    findViewById<FrameLayout>(R.id.root_frmView).beGone()
                                    findViewById<LinearLayout>(R.id.textInputLayoutPhone).beGone()
                                    findViewById<LinearLayout>(R.id.textInputLayoutCode).beVisible()
                                    findViewById<LinearLayout>(R.id.textInputLayoutPassword).beVisible()
                                    // Focus goes to the code panel layout so key navigation starts
                                    // in stage two's first field.
                                    findViewById<LinearLayout>(R.id.textInputLayoutCode).requestFocus()
                                }

                                override fun onTick(millisUntilFinished: Long) {
                                }
                            }.start()

                        } else {
                            // Shows the server's message for a well-formed reply whose status is
                            // not "success".
                            toast(this@ForgetPassword, response.body()?.message.toString())
                        }
                    } else {
                        toast(this@ForgetPassword, response.body()?.message.toString())
                    }
                }

                // Reached when no HTTP response arrives or the body cannot be converted, not for
                // error status codes.
                override fun onFailure(call: Call<Forgetpass>, t: Throwable) {
                    Log.e("++Error++", t.message.toString())
                    val mTextSnackbar = Snackbar.make(findViewById<View>(R.id.root_viewLogin), "Connecting, please wait...", Snackbar.LENGTH_LONG)
                    // Switching to indefinite keeps the snackbar up until the retry action or a
                    // new screen replaces it.
                    mTextSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE)
                    // Nothing is resent during these 10 s. The timer only turns the waiting text
                    // into a failure notice with a RETRY action.
                    object : CountDownTimer(10000, 1000) {
                        override fun onFinish() {
                            mTextSnackbar.setText("Connecting failed!")
                            mTextSnackbar.setAction("RETRY") {
                                // Rebuilds the activity, so onCreate runs again and the user
                                // starts over from the layout's initial panels.
                                recreate()
                            }
                            // Moves focus onto the snackbar so its RETRY action can be reached
                            // with directional keys.
                            mTextSnackbar.getView().requestFocus()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                        }
                    }.start()
                    mTextSnackbar.show()
                }

            })
    }
    /**
     * Submits the reset code and new password. On "success" it replaces the form with a completion
     * view whose button returns to login.
     */
    private fun process(code: String, pass: String){
        LoginApi.Login.loginCallback.processPass(code, pass)
            .enqueue(object : Callback<Processpass> {
                override fun onResponse(
                    call: Call<Processpass>,
                    response: Response<Processpass>
                ) {
                    if (response.isSuccessful) {

                        if (response.body()?.status == "success") {

                            Log.d("", "post request to API" + response.body()!!)
                            Log.d("", "post status to API" + response.body()!!.status)
                            Log.d("", "post msg to API" + response.body()!!.message)
                            // Toasts the status field itself, which on this branch is the literal
                            // "success".
                            toast(this@ForgetPassword, response.body()!!.status)

                            // The 2 s delay leaves the toast visible before the form disappears.
                            object : CountDownTimer(2000, 1000) {
                                override fun onFinish() {
                                    findViewById<TextView>(R.id.txtmenu).beGone()
                                    findViewById<TextView>(R.id.txtguide).beGone()
                                    findViewById<LinearLayout>(R.id.textInputLayoutCode) .beGone()
                                    findViewById<LinearLayout>(R.id.textInputLayoutPassword).beGone()
                                    findViewById<Button>(R.id.btnsubmit).beGone()
                                    findViewById<TextView>(R.id.finn).beVisible()
                                    findViewById<Button>(R.id.gohome).beVisible()
                                    // The listener is attached only after success, so the button
                                    // does nothing if it were reachable earlier.
                                    findViewById<Button>(R.id.gohome).setOnClickListener {
                                        val intent = Intent(baseContext, LoginActivity::class.java)
                                        // CLEAR_TOP drops any activities above an existing
                                        // LoginActivity in the task, and finish() also removes
                                        // this screen from the back stack.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        startActivity(intent)
                                        finish()
                                    }

                                }

                                override fun onTick(millisUntilFinished: Long) {
                                }
                            }.start()

                        } else {
                            toast(this@ForgetPassword, response.body()?.message.toString())
                        }
                    } else {
                        toast(this@ForgetPassword, response.body()?.message.toString())
                    }
                }

                // Same handling as request()'s failure path, with the same 10 s wait and a RETRY
                // that restarts from the first stage.
                override fun onFailure(call: Call<Processpass>, t: Throwable) {
                    Log.e("++Error++", t.message.toString())
                    val mTextSnackbar = Snackbar.make(findViewById<View>(R.id.root_viewLogin), "Connecting, please wait...", Snackbar.LENGTH_LONG)
                    mTextSnackbar.duration = Snackbar.LENGTH_INDEFINITE
                    object : CountDownTimer(10000, 1000) {
                        override fun onFinish() {
                            mTextSnackbar.setText("Connecting failed!")
                            mTextSnackbar.setAction("RETRY") {
                                recreate()
                            }
                            mTextSnackbar.getView().requestFocus()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                        }
                    }.start()
                    mTextSnackbar.show()
                }

            })
    }
}
