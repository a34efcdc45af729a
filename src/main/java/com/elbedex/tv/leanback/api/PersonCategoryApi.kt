/*
 * Declares the account-side endpoints: person filmographies, language and subtitle settings, the
 * account summary, packages and purchases, coupon and code redemption, QR payment start and status
 * polling, and viewer profile management. All are form-encoded POSTs carrying session_id. A
 * nullable parameter passed as null is left out of the form body, while a non-null Int is always
 * sent as its decimal text. The QR flow uses getQR to start a payment and getQRstatus to check
 * one, but nothing here links the two, so the caller must supply the txn_id.
 */
package com.elbedex.tv.leanback.api

import com.elbedex.tv.leanback.model.Buypackage
import com.elbedex.tv.leanback.model.CheckQR
import com.elbedex.tv.leanback.model.Packagelist
import com.elbedex.tv.leanback.model.PayQR
import com.elbedex.tv.leanback.model.Paytm
import com.elbedex.tv.leanback.model.Submit_Coupon
import com.elbedex.tv.leanback.model.Summary
import com.elbedex.tv.leanback.model.UpdateUser
import com.elbedex.tv.leanback.model.person
import com.elbedex.tv.leanback.model.profile.AvatarResponse
import com.elbedex.tv.leanback.model.profile.CallStatusResponse
import com.elbedex.tv.leanback.retrofit.RetrofitClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * settingLanguage and settingSub post the same language field to different paths, and callSummary
 * shares their Summary reply model.
 */
interface PersonCategoryApi{
    /* for personcategory */
    @FormUrlEncoded
    @POST("contents/person_titles_legacy/")
    fun personcategory(
        @Field("session_id") session: String,
        @Field("person_id") person_id: Int?,
        @Field("page_size") page_size: String,
        @Field("page_index") page_index: String
    ): Call<person>

    /* Updating Language */
    @FormUrlEncoded
    @POST("user/setlanguage/")
    fun settingLanguage(
        @Field("session_id") sessionid: String?,
        @Field("language") language: String?
    ): Call<Summary>

    /* Updating Subtitle Language */
    @FormUrlEncoded
    @POST("user/setsub/")
    fun settingSub(
        @Field("session_id") sessionid: String,
        @Field("language") language: String
    ): Call<Summary>

    /* for current summary */
    @FormUrlEncoded
    @POST("user/summary/")
    fun callSummary(@Field("session_id") session : String?): Call<Summary>

    /* for Package list */
    @FormUrlEncoded
    @POST("packages/list/")
    fun PackageList(@Field("session_id") sessionid: String?): Call<Packagelist>

    /* for Update user*/
    @FormUrlEncoded
    @POST("user/modify/")
    fun userUpdate(@Field("session_id") sessionid : String,
                   @Field("update_email") email: String,
                   @Field("update_firstname") firstname: String,
                   @Field("update_lastname") lastname: String): Call<UpdateUser>

    /* for changing password */
    @FormUrlEncoded
    @POST("user/changepass/")
    fun userUpdatepass(@Field("session_id") sessionid : String,
                       @Field("old_password") password: String,
                       @Field("password") newpass1: String,
                       @Field("password2") newpass2: String): Call<UpdateUser>

    /* for coupon apply*/
    @FormUrlEncoded
    @POST("user/coupon_use/")
    fun submitCoupon(@Field("session_id") sessionid : String,
                     @Field("coupon_code") coupon: String): Call<Submit_Coupon>

    /* for buy package */
    @FormUrlEncoded
    @POST("packages/buy_simple/")
    fun buypackage(@Field("session_id") sessionid : String?,
                   @Field("package_id") package_id: Int?): Call<Buypackage>

    /* for buy PAYTM */
    @FormUrlEncoded
    @POST("user/tm_use/")
    fun buytm(@Field("session_id") sessionid : String,
              @Field("tm_code") tm_code: String): Call<Paytm>

    /* for check PAYTM */
    @FormUrlEncoded
    @POST("user/tm_check/")
    fun checktm(@Field("session_id") sessionid : String,
                @Field("tm_code") tm_code: String): Call<Paytm>

    /* for buy qr */
    @FormUrlEncoded
    @POST("payments/centralpay_initiate/")
    fun getQR(@Field("session_id") sessionid : String,
              @Field("amount") amount: Int,
              @Field("package_id") package_id: Int?):Call<PayQR>

    /* for buy qr check */
    @FormUrlEncoded
    @POST("payments/centralpay_check_status/")
    fun getQRstatus(@Field("session_id") sessionid : String,
                    @Field("txn_id") txn_id: Int?):Call<CheckQR>

    /**
     * Selects a profile by numeric id; select, create, delete and edit all parse their reply as
     * CallStatusResponse.
     */
    @FormUrlEncoded
    @POST("profiles/select/")
    fun selectProfile(@Field("session_id") sessionid : String,
                      @Field("profile_id") profileId: Int):Call<CallStatusResponse>

    /**
     * Every parameter is a non-null String, so name, image, preferred audio language and preferred
     * subtitle language are always present in the body.
     */
    @FormUrlEncoded
    @POST("profiles/create/")
    fun createProfile(
        @Field("session_id") sessionId: String,
        @Field("profile_name") profileName: String,
        @Field("profile_image") profileImage: String,
        @Field("profile_pref_lang") profilePrefLang: String,
        @Field("profile_pref_sub") profilePrefSub: String
    ): Call<CallStatusResponse>

    /**
     * Sends only session_id and profile_id.
     */
    @FormUrlEncoded
    @POST("profiles/delete/")
     fun deleteProfile(
        @Field("session_id") sessionId: String,
        @Field("profile_id") profileId: Int
    ): Call<CallStatusResponse>

    /**
     * Every parameter is non-null, so each edit sends all eight fields, including the server
     * number and the hide-foreign flag as Int text, even when only one setting changes.
     */
    @FormUrlEncoded
    @POST("profiles/edit/")
     fun editProfile(
        @Field("session_id") sessionId: String,
        @Field("profile_id") profileId: Int,
        @Field("profile_name") profileName: String,
        @Field("profile_image") profileImage: String,
        @Field("profile_pref_lang") profilePrefLang: String,
        @Field("profile_pref_sub") profilePrefSub: String,
        @Field("profile_pref_server") profilePrefServer: Int,
        @Field("profile_pref_hide_foreign") profilePrefHideForeign: Int
    ): Call<CallStatusResponse>

    /**
     * Takes only session_id and is the one profile call answered with AvatarResponse rather than
     * CallStatusResponse.
     */
    @FormUrlEncoded
    @POST("profiles/list_avatars/")
    fun getAvatars(
        @Field("session_id") sessionId: String
    ): Call<AvatarResponse>

    /**
     * Has the same simple name as the holder nested in PlayerApi, so refer to it as
     * PersonCategoryApi.PlayerCallApi to keep them apart.
     */
    object PlayerCallApi{
        val BASE_URL = "https://api.service.example/api/"
        // Each read creates a new proxy via RetrofitClient, and the !! throws if getClient returns
        // null.
        val person_api : PersonCategoryApi get() =  RetrofitClient.getClient(BASE_URL)!!.create(PersonCategoryApi::class.java)
    }
}
