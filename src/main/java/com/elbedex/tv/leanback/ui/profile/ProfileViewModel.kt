/*
 * Keeps the profile data for one session and fetches it through asynchronous Retrofit calls that
 * all send sessionId. Each public method enqueues one request and, when the HTTP response is
 * successful, posts the body to a LiveData that the UI observes. Unsuccessful responses post
 * nothing, and failed calls are only logged. getProfiles, selectProfile and getAvatars post into
 * fields that keep the same object. createProfile, deleteProfile and editProfile put a fresh
 * LiveData into their field before sending, so a screen must read and observe that field only
 * after calling the method.
 */
package com.elbedex.tv.leanback.ui.profile

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elbedex.tv.leanback.api.PersonCategoryApi.PlayerCallApi
import com.elbedex.tv.leanback.model.DataSum
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.profile.AvatarResponse
import com.elbedex.tv.leanback.model.profile.CallStatusResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * sessionId is fixed when the view model is built and is the first argument of every request
 * below.
 */
class ProfileViewModel(val sessionId: String) : ViewModel() {

    /**
     * Filled by getProfiles with the data part of the summary body, which is null when the body or
     * its data is null.
     */
    var userSummary = MutableLiveData<DataSum>()
    /**
     * Filled only by selectProfile.
     */
    var callStatusResponse = MutableLiveData<CallStatusResponse>()
    /**
     * Replaced by each createProfile call, so an observer attached before that call stays on the
     * old LiveData and does not get the new answer.
     */
    var createProfileResponse = MutableLiveData<CallStatusResponse>()
    var avatarsResponse = MutableLiveData<AvatarResponse>()
    var profileDeleteResponse = MutableLiveData<CallStatusResponse>()
    var profileEditResponse = MutableLiveData<CallStatusResponse>()

    fun getProfiles() {
        PlayerCallApi.person_api.callSummary(sessionId).enqueue(object : Callback<Summary> {
            override fun onResponse(call: Call<Summary>, response: Response<Summary>) {
                // A non-2xx status neither posts nor logs; onFailure runs only when the call
                // itself fails, for example on a network error.
                if (response.isSuccessful) {
                    val user = response.body()
                    userSummary.postValue(user?.data)

                }
            }

            override fun onFailure(call: Call<Summary>, t: Throwable) {
                Log.e("++Error++", t.message.toString())
            }
        })
    }

    /**
     * The selected id goes to the server only; the answer arrives through callStatusResponse, and
     * nothing here records which profile is selected.
     */
    fun selectProfile(profileId: Int) {
        PlayerCallApi.person_api.selectProfile(sessionId, profileId).enqueue(object : Callback<CallStatusResponse> {
            override fun onResponse(call: Call<CallStatusResponse>, response: Response<CallStatusResponse>) {
                if (response.isSuccessful) {
                    // The body is posted as it is, so observers can receive null.
                    callStatusResponse.postValue(response.body())
                }
            }

            override fun onFailure(call: Call<CallStatusResponse>, t: Throwable) {
                Log.e("++Error++", t.message.toString())
            }
        })
    }

    /**
     * Call this before reading createProfileResponse, because the field is replaced inside this
     * method.
     */
    fun createProfile(
        profileName: String,
        profileImage: String,
        profile_pref_lang: String,
        profile_pref_sub: String,
    ) {
        // Each save gets a LiveData of its own, so its observer sees this answer, not an earlier one.
        val answer = MutableLiveData<CallStatusResponse>().also { createProfileResponse = it }
        PlayerCallApi.person_api.createProfile(
            sessionId,
            profileName,
            profileImage,
            profile_pref_lang,
            profile_pref_sub
        )
            .enqueue(object : Callback<CallStatusResponse> {
                override fun onResponse(call: Call<CallStatusResponse>, response: Response<CallStatusResponse>) {
                    if (response.isSuccessful) {
                        // answer is captured by this callback, so if a second save replaces
                        // createProfileResponse, this first response still lands on the first
                        // LiveData.
                        answer.postValue(response.body())
                    }
                }

                override fun onFailure(call: Call<CallStatusResponse>, t: Throwable) {
                    Log.e("++Error++", t.message.toString())
                }
            })
    }

    /**
     * The avatar list arrives only through avatarsResponse, and each call posts over the previous
     * list.
     */
    fun getAvatars() {
        PlayerCallApi.person_api.getAvatars(sessionId).enqueue(object : Callback<AvatarResponse> {
            override fun onResponse(call: Call<AvatarResponse>, response: Response<AvatarResponse>) {
                if (response.isSuccessful) {
                    avatarsResponse.postValue(response.body())
                }
            }

            override fun onFailure(call: Call<AvatarResponse>, t: Throwable) {
                Log.e("++Error++", t.message.toString())
            }
        })
    }


    /**
     * Uses the same rule as createProfile: profileDeleteResponse is replaced before the request,
     * so it must be observed after this call.
     */
    fun deleteProfile(profileId: Int) {
        val answer = MutableLiveData<CallStatusResponse>().also { profileDeleteResponse = it }
        PlayerCallApi.person_api.deleteProfile(sessionId, profileId).enqueue(object : Callback<CallStatusResponse> {
            override fun onResponse(call: Call<CallStatusResponse>, response: Response<CallStatusResponse>) {
                if (response.isSuccessful) {
                    answer.postValue(response.body())
                }
            }

            override fun onFailure(call: Call<CallStatusResponse>, t: Throwable) {
                Log.e("++Error++", t.message.toString())
            }
        })
    }

    fun editProfile (profileId: Int, profileName: String, profileImage : String,  profile_pref_lang : String, profile_pref_sub :String ) {
        // Uses the same rule as createProfile and deleteProfile: profileEditResponse is replaced
        // before the request, so it must be observed after this call.
        val answer = MutableLiveData<CallStatusResponse>().also { profileEditResponse = it }
        PlayerCallApi.person_api.editProfile(sessionId, profileId, profileName, profileImage, profile_pref_lang, profile_pref_sub,1,1).enqueue(object : Callback<CallStatusResponse> {
            override fun onResponse(call: Call<CallStatusResponse>, response: Response<CallStatusResponse>) {
                if (response.isSuccessful) {
                    answer.postValue(response.body())
                }
            }

            override fun onFailure(call: Call<CallStatusResponse>, t: Throwable) {
                // t.message can be null, and toString then logs the text "null".
                Log.e("++Error++", t.message.toString())
            }
        })
    }

}
