/*
 * Declares the form-encoded POST endpoints for phone OTP, guest and password login, registration
 * and password reset. Each method returns a Retrofit Call that has not run yet, so the caller must
 * enqueue or execute it. Login.loginCallback is the way in: each read gets a client for BASE_URL
 * from RetrofitClient and builds a new implementation of this interface.
 */
package com.elbedex.tv.leanback.ui.user.login.api

import com.elbedex.tv.leanback.model.CheckVerify
import com.elbedex.tv.leanback.model.Forgetpass
import com.elbedex.tv.leanback.model.LoginGuestResponse
import com.elbedex.tv.leanback.model.LoginResponse
import com.elbedex.tv.leanback.model.Processpass
import com.elbedex.tv.leanback.model.RegisterResponse
import com.elbedex.tv.leanback.retrofit.RetrofitClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApi{
    object Login {


        val BASE_URL = "https://api-host.example/api/"

        /**
         * This is a computed getter, not a stored value, so every access repeats getClient and
         * create. The !! throws if getClient returns null.
         */
        val loginCallback: LoginApi
            get() {
                val client = RetrofitClient.getClient(BASE_URL)
                return client!!.create(LoginApi::class.java)
            }
    }

    @FormUrlEncoded
    @POST("user/register_otp/")
    fun sendotp(
        @Field("phone") phone: String?
    ): Call<CheckVerify>

    @FormUrlEncoded
    @POST("user/otp_verify/")
    fun checkverify(
        @Field("user_id") user_id: String?,
        @Field("otp") otp: String?
    ): Call<CheckVerify>

    @FormUrlEncoded
    @POST("user/login_guest/")
    fun guestLogin(
        @Field("device_id") device_id: String?
    ): Call<LoginGuestResponse>


    @FormUrlEncoded
    @POST("user/login/")
    fun userLogin(
        @Field("username") phoneNumber: String,
        @Field("password") password: String
    ): Call<LoginResponse>


    /**
     * Parameter names differ from the form fields sent, so confirmpassword goes out as password2
     * and couponCode as ref_id.
     */
    @FormUrlEncoded
    @POST("user/register/")
    fun userRegister(
        @Field("phone") phoneNumber: String,
        @Field("otp") otp: String,
        @Field("password") password: String,
        @Field("password2") confirmpassword: String,
        @Field("ref_id") couponCode: String
    ): Call<RegisterResponse>

    @FormUrlEncoded
    @POST("user/resetrequest/")
    fun requestPass(
        @Field("phone_no") phoneNumber: String
    ): Call<Forgetpass>

    @FormUrlEncoded
    @POST("user/resetprocess/")
    fun processPass(
        @Field("resetcode") code: String,
        @Field("newpassword") newPassword: String): Call<Processpass>
}
