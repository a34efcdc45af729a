/*
 * Loads one category's titles for a page screen and exposes them as LiveData. launchDataHomeLoad
 * sends an asynchronous request with MenuActivity's session id, the category passed to the
 * constructor, and HomeActivity.showTitles as the count. A result is posted only when the response
 * succeeds with status "ok"; every other outcome leaves dataPageHome unchanged.
 */
package com.elbedex.tv.leanback.ui.page

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.model.MovieType
import com.elbedex.tv.leanback.model.ResultCat
import com.elbedex.tv.leanback.ui.menu.MenuActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PageViewModel(val category: String) : ViewModel(){ 
    /**
     * Observers see a value only after a successful load. postValue is used because the value may
     * be set from a thread other than the main one.
     */
    var dataPageHome: MutableLiveData<List<ResultCat>> = MutableLiveData()

    fun launchDataHomeLoad() {
        val call = MovieCategoryApi.MovieCategory.movieType_api.movieCategory(MenuActivity.sessionId,category, HomeActivity.showTitles)
        call.enqueue(object : Callback<MovieType> {
            override fun onResponse(call: Call<MovieType>, response: Response<MovieType>) {
                val status = response.body()?.status
                val message = response.body()?.message
                if (response.isSuccessful) {
                    // A null status makes equals return false, so a body without a status is
                    // ignored just like a non-"ok" status.
                    if (status.equals("ok")) {
                        val data = response.body()?.data?.result_cats
                        dataPageHome.postValue(data)
                    }
                }
            }
            override fun onFailure(call: Call<MovieType>, t: Throwable) {
                // On failure only a log line tagged with the category is written, and observers
                // get no new value.
                Log.e("Error Home API : ", t.message + ": " + category)
            }
        })
    }
}
