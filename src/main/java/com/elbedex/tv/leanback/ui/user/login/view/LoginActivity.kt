/*
 * Runs the phone and password login screen in a fullscreen window with a capped density. It links
 * to registration and password reset and has a toggle between Thai and English. Pressing login
 * checks both fields and enqueues userLogin with a LoginCallback. On success, that callback sets
 * session_id here and calls callPackage, which fetches the account summary and saves it to shared
 * preferences.
 */
package com.elbedex.tv.leanback.ui.user.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.LanguageLocale
import com.elbedex.tv.leanback.ui.menu.MenuActivity
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.Pagetest
import com.elbedex.tv.leanback.ui.user.ForgetPassword
import com.elbedex.tv.leanback.ui.user.RegisterActivity
import com.elbedex.tv.leanback.ui.user.login.api.LoginApi
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    private var checkItem = 0
    /**
     * LoginCallback fills this from the login response before it calls callPackage, which sends it
     * to callSummary.
     */
    var session_id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContentView, so any locale it applies is already in effect when the
        // layout is inflated.
        LanguageLocale(this).loadLocale()
        setContentView(R.layout.activity_login)
        val phone: String?
        val password:String?
        val getShared = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
        // LoginCallback saves phone in this file and removes password, so after a login usually
        // only the phone is found.
        phone = getShared.getString("phone", null)
        password = getShared.getString("password", null)
        // FULL Screen View
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val getRegisGo = findViewById<TextView>(R.id.txtGoToRegister)
        getRegisGo.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        val getForgetPass = findViewById<TextView>(R.id.forget_pass)
        getForgetPass.setOnClickListener {
            startActivity(Intent(this, ForgetPassword::class.java))
        }

        // Only phone is checked here. If password is absent, setText(null) leaves that field
        // empty.
        if (phone != null){
            editTextPhone.setText(phone)
            editTextPassword.setText(password)
        }
        loginfun()
        changeLanguage()

        btnLogin.requestFocus()
    }

    private fun changeLanguage() {
        // menu Language set
        textlang.setOnClickListener {
            // The label is read as the current language. When it shows the Thai label, a tap
            // switches to English; any other text, including ENG, switches to Thai.
            if (textlang.text =="ไทย"){

                textlang.text = "ENG"
                LanguageLocale(this).setLocale("en")
                MenuActivity.myLanguageLocale = LanguageLocale(this).loadLocale()
                // recreate() rebuilds the activity so the new locale reaches the layout.
                // MenuActivity.myLanguageLocale is updated first with what loadLocale returns.
                recreate()
                toast(
                    "language application : English")
            }else{
                textlang.text ="ไทย"
                LanguageLocale(this).setLocale("th")
                MenuActivity.myLanguageLocale = LanguageLocale(this).loadLocale()
                recreate()
                toast(
                    "ภาษาของแอปพลิเคชัน : ไทย")
            }
        }
    }

    private fun loginfun(){
        btnLogin.setOnClickListener { view : View ->
            val phone = editTextPhone!!.text.toString().trim()
            val password = editTextPassword!!.text.toString().trim()

            // The checks use trimmed text, so input made only of spaces counts as empty. Phone is
            // checked before password, and each failure returns before any request is made.
            if (phone.isEmpty()) {
                editTextPhone!!.error = getString(R.string.phone_required)
                editTextPhone!!.requestFocus()
                return@setOnClickListener
            }

            if (password.isEmpty()) {
                editTextPassword!!.error = getString(R.string.password_required)
                editTextPassword!!.requestFocus()
                return@setOnClickListener
            }
            Log.d("login_user",phone)
            // Each press enqueues a new request, and the callback receives the same trimmed phone
            // and password that were sent.
            LoginApi.Login.loginCallback.userLogin(phone, password).enqueue(LoginCallback(this, phone, password))
        }
    }

    /**
     * Requests the account summary for session_id. If the body's status is "ok", it saves the
     * username, package, days-left and time-left text, referral code, balance and numeric days
     * left to KEY_FILESHARE, and the subtitle and VOD languages to SOUNDLANGE. Any other response,
     * or a failure, is only logged.
     */
    fun callPackage (){
        val EndPoint2 = PersonCategoryApi.PlayerCallApi.person_api.callSummary(session_id)
        EndPoint2.enqueue(object : Callback<Summary>{
            override fun onResponse(call: Call<Summary>, response: Response<Summary>) {
                val status = response.body()?.status
                val data = response.body()?.data
                if (response.isSuccessful && status == "ok") {
                    val phone = data?.user_username
                    val pack = data?.`package`
                    // Text fields come in Thai and English forms. The Thai form is used when
                    // Pagetest.myLanguageLocale is "th", and the English form for any other value.
                    val day_left = if (Pagetest.myLanguageLocale == "th") data?.days_left_th else data?.days_left_en
                    val day_left_int = data?.days_left
                    val code = data?.user_referral_code
                    val balance = data?.user_money
                    val days = if (Pagetest.myLanguageLocale == "th") data?.user_package_time_left_th
                    else data?.user_package_time_left

                    val shared = getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
                    val editor = shared.edit()

                    editor.putString("phoneuser",phone)
                    editor.putString("packuser",pack)
                    editor.putString("days_left",day_left)
                    editor.putString("referral",code)
                    editor.putString("day",days)
                    // If user_money is null, toString() stores the text "null".
                    editor.putString("balance", balance.toString())
                    editor.putInt("days_left_num", day_left_int!!)
                    editor.commit()

                    val sub_langue = data?.sub_language
                    val vod_langue = data?.vod_language

                    val shared_sound = getSharedPreferences("SOUNDLANGE", Context.MODE_PRIVATE)
                    val editor_sound = shared_sound.edit()

                    editor_sound.putString("sub_language",sub_langue)
                    editor_sound.putString("vod_language",vod_langue)
                    editor_sound.commit()
                }else{
                    Log.d("","$status: ไม่สามารถเชื่อมต่อกับเซิฟเวอร์ได้: กรุณาลองใหม่อีกครั้ง")
                }
            }

            override fun onFailure(call: Call<Summary>, t: Throwable) {
                Log.d("", t.message.toString())
            }
        })
    }
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Sets the display scale before the activity's context is built. Above 200 dpi, density is
     * forced to 240 dpi and 1.5, so a 320 dpi screen lays out as 240. At or below 200 dpi, density
     * is left as it is. Font scale is always reset to 1.
     */
    override fun attachBaseContext(newBase: Context) {
        val configuration = newBase.resources.configuration
        val displayMetrics = newBase.resources.displayMetrics
        if (displayMetrics.densityDpi > 200) {
            configuration.densityDpi = 240
            configuration.setTo(configuration)
            displayMetrics.density = 1.5f
            displayMetrics.setTo(displayMetrics)
        }
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f
        }
        // This updates newBase's own resources as well. The activity then gets a context made from
        // the same configuration.
        newBase.resources.updateConfiguration(configuration, displayMetrics)
        super.attachBaseContext(
                newBase.createConfigurationContext(
                        configuration
                )
        )
    }
}
