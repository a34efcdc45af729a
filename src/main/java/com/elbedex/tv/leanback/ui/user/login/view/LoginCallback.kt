/*
 * Handles the result of the userLogin request started by LoginActivity. When the response succeeds
 * with status "ok", it passes the session id to the activity and starts callPackage. It then saves
 * phone, email, session id and user mode while removing any saved password, opens ProfileActivity
 * with CLEAR_TOP and NEW_TASK, and finishes the login screen. Other responses show the server
 * message in a toast, and network failures show a snackbar that counts down to a retry.
 */
package com.elbedex.tv.leanback.ui.user.login.view

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.material.snackbar.Snackbar
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.model.LoginResponse
import com.elbedex.tv.leanback.model.toast
import com.elbedex.tv.leanback.ui.page.KEY_FILESHARE
import com.elbedex.tv.leanback.ui.page.KEY_SESSIONID
import com.elbedex.tv.leanback.ui.page.KEY_USERMODE
import com.elbedex.tv.leanback.ui.profile.ProfileActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCallback(private val activity: LoginActivity, private val phone: String, private val password: String) : Callback<LoginResponse> {
    override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
        Log.e("", "post submitted to API." + response.body())
        if (response.isSuccessful && response.body()?.status == "ok") {
            Log.e("", "post registration to API" + response.body()!!)
            Log.e("", "post status to API" + response.body()!!.status)
            Log.e("", "post msg to API" + response.body()!!.message)
            val getSessionId = response.body()?.data?.session_id
            // If the session id is null, toString() gives the text "null", and that text is also
            // stored under KEY_SESSIONID.
            activity.session_id = getSessionId.toString()
            val getmode = response.body()?.data?.user
            val mail = response.body()?.data?.email

            val getShared = activity.getSharedPreferences(KEY_FILESHARE, Context.MODE_PRIVATE)
            // callPackage reads activity.session_id, which is why it is set just above. Its
            // request is asynchronous and may finish after the activity has been finished.
            activity.callPackage()
            val editor = getShared.edit()
            editor.putString("phone",phone)
            editor.remove("password")
            editor.putString("email",mail)
            editor.putString(KEY_SESSIONID, activity.session_id)
            editor.putString(KEY_USERMODE, getmode)
            editor.commit()
            val intent = Intent(activity, ProfileActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.finish()
        } else {
            // A response with no body has a null message, so the toast shows the text "null".
            activity.toast(response.body()?.message.toString())
        }
    }

    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
        Log.e("++Error++", t.message.toString())
        val snackbar: Snackbar = Snackbar.make(
            activity.findViewById(R.id.root_viewLogin),
            "Connecting, please wait...",
            Snackbar.LENGTH_LONG
        )
        // This replaces the LENGTH_LONG given to make, so the snackbar stays on screen until
        // SnackbarCountDown changes it 10 seconds later.
        snackbar.duration = Snackbar.LENGTH_INDEFINITE
        SnackbarCountDown(snackbar, activity).start()
        snackbar.show()
    }
}
