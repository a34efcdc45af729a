/*
 * Holds one person's details for the person screen: launchDataLoad sends an asynchronous request
 * for sessionId and personId, and a successful response is posted to detailLiveData for observers.
 */
package com.elbedex.tv.leanback.ui.person

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elbedex.tv.leanback.api.PersonCategoryApi
import com.elbedex.tv.leanback.model.DataPerson
import com.elbedex.tv.leanback.model.person

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PersonViewModel(val sessionId: String, val personId: Int) : ViewModel() {
    var detailLiveData: MutableLiveData<DataPerson> = MutableLiveData()

    fun launchDataLoad() {

        PersonCategoryApi.PlayerCallApi.person_api.personcategory(sessionId, personId, "23", "1").enqueue(object :
            Callback<person> {
            override fun onResponse(call: Call<person>, response: Response<person>) {
                if (response.isSuccessful)
                    // postValue can be called from any thread; a successful response with no body
                    // or no data posts null.
                    detailLiveData.postValue(response.body()?.data)

            }

            // On failure nothing is posted, so observers keep their previous value or stay without
            // one.
            override fun onFailure(call: Call<person>, t: Throwable) {
            }

        })
    }
}
