/*
 * Fetches banner entries through the category API, using the session id held by MenuActivity, and
 * publishes them as LiveData for observers. launchDataBannerLoad only queues the request, and
 * Retrofit calls the callback later. dataBanner changes only when the HTTP response succeeds, the
 * body's status equals "success" and the data list is non-empty.
 */
package com.elbedex.tv.leanback.ui.banner

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.model.DataBanner
import com.elbedex.tv.leanback.model.banner
import com.elbedex.tv.leanback.ui.menu.MenuActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PageViewModelBanner : ViewModel() {

    /**
     * Keeps its previous value when a load fails or returns nothing, so this class never posts
     * null or an empty list to observers.
     */
    var dataBanner = MutableLiveData<List<DataBanner>>()
    fun launchDataBannerLoad() {
        MovieCategoryApi.MovieCategory.movieType_api.bannerDetails(
            MenuActivity.sessionId,
            "horizontal",
            6,
            1
        )
            .enqueue(object : Callback<banner> {
                override fun onResponse(
                    call: Call<banner>,
                    response: Response<banner>
                ) {
                    var listBanner: List<DataBanner>? = null
                    val status = response.body()?.status

                    if (response.isSuccessful) {
                        // status is null when the body is missing; Kotlin's String?.equals accepts
                        // a null receiver and returns false, so the update is skipped.
                        if (status.equals("success")) {
                            listBanner = response.body()?.data
                            if (!listBanner.isNullOrEmpty()) {
                                dataBanner.postValue(listBanner)
                            }
                        }

                    }

                }

                override fun onFailure(call: Call<banner>, t: Throwable) {
                    // Failures are only logged, and only when the throwable carries a message.
                    t.message?.let { Log.d("Error Connect API : ", it) }
                }
            }
            )
    }

}
