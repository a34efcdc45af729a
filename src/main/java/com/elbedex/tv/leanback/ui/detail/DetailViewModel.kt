/*
 * Loads one title's detail record for the session and title ids given at construction and exposes
 * it through detailLiveData. Create it through DetailViewModelFactory so those ids reach the
 * constructor; launchDataHomeLoad only queues the call.
 */
package com.elbedex.tv.leanback.ui.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.model.DataDetail
import com.elbedex.tv.leanback.model.MovieDetail

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailViewModel(val sessionId: String, val titleId: String) : ViewModel() {

    var detailLiveData = MutableLiveData<DataDetail>()
    fun launchDataHomeLoad() {
        MovieCategoryApi.MovieCategory.movieType_api.movieDetails(
            sessionId,
            titleId)
            .enqueue(object : Callback<MovieDetail> {
                override fun onResponse(
                    call: Call<MovieDetail>,
                    response: Response<MovieDetail>
                ) {

                    if (response.isSuccessful) {
                        // postValue hands the value to the main thread; a successful response with
                        // an empty body posts null, so observers must accept null.
                        detailLiveData.postValue(response.body()?.data)
                    }

                }

                override fun onFailure(call: Call<MovieDetail>, t: Throwable) {
                }


            }
            )
    }

}
