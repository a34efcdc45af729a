/*
 * Fetches an account summary for one session and exposes it as observable data. launchDataHomeLoad
 * sends the request asynchronously. A successful reply posts its data field to accountLiveData.
 * Failed calls and unsuccessful responses leave the last value untouched.
 */
package com.elbedex.tv.leanback.ui.account

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.DataSum
import com.elbedex.tv.leanback.model.Summary

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountViewModel(
    val sessionId:String,
) : ViewModel()
{
    var accountLiveData: MutableLiveData<DataSum?> = MutableLiveData<DataSum?>()

    fun launchDataHomeLoad() {
        PersonCategoryApi.PlayerCallApi.person_api.callSummary(sessionId).enqueue(object :
            Callback<Summary> {
            override fun onFailure(call: Call<Summary>, t: Throwable) {
                Log.d("", t.message.toString())
            }
            override fun onResponse(call: Call<Summary>, response: Response<Summary>) {
                if (response.isSuccessful){
                    // postValue can be called from any thread, and a successful response with no
                    // body posts null.
                    accountLiveData.postValue(response.body()?.data)
                }
            }
        })
    }
}
