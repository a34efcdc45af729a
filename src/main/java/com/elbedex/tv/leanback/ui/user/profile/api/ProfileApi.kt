/*
 * Declares a Retrofit service for account calls (login, registration, reset request, OTP check and
 * reset completion), each a form-encoded POST whose reply is parsed into the named model. Login
 * pairs BASE_URL with RetrofitClient and calls create on each read of loginCallback, so relative
 * paths resolve under that base; callers then execute or enqueue the returned Call.
 */
package com.elbedex.tv.leanback.ui.user.profile.api

import com.elbedex.tv.leanback.model.CheckVerify
import com.elbedex.tv.leanback.model.Forgetpass
import com.elbedex.tv.leanback.model.LoginResponse
import com.elbedex.tv.leanback.model.Processpass
import com.elbedex.tv.leanback.model.RegisterResponse
import com.elbedex.tv.leanback.retrofit.RetrofitClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ProfileApi {
    /**
     * Form keys differ from parameter names, so renaming a parameter is harmless, but changing a
     * Field string changes what the server receives.
     */
    @FormUrlEncoded
    @POST("user/login/")
    fun userLogin(
        @Field("username") phoneNumber: String,
        @Field("password") password: String
    ): Call<LoginResponse>

    @FormUrlEncoded
    @POST("user/register/")
    fun userRegister(
        @Field("register_phone") phoneNumber: String,
        @Field("register_password") password: String,
        @Field("register_confirm_password") confirmpassword : String,
        @Field("register_coupon") couponCode: String
    ): Call<RegisterResponse>

    @FormUrlEncoded
    @POST("user/resetrequest/")
    fun requestPass(
        @Field("phone_no") phoneNumber: String
    ): Call<Forgetpass>

    @FormUrlEncoded
    @POST("user/otp_verify/")
    fun checkverify(
        @Field("user_id") user_id: String,
        @Field("otp") otp: String
    ): Call<CheckVerify>

    @FormUrlEncoded
    @POST("user/resetprocess/")
    fun processPass(
        @Field("resetcode") code: String,
        @Field("newpassword") newPassword: String
    ): Call<Processpass>

    object Login {
        val BASE_URL = "https://backend.streamhost.example/api/"
        val loginCallback: ProfileApi
            get() {
                // The !! throws NullPointerException when getClient returns null.
                val client: Retrofit = RetrofitClient.getClient(BASE_URL)!!
                return client.create(ProfileApi::class.java)
            }
    }
}
