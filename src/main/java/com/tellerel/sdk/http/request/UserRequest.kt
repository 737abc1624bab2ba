/*
 * Sends the SDK's HTTP calls through Retrofit and OkHttp. UserService declares the endpoints, and
 * each UserRequest function builds a service, enqueues one call and hands the parsed answer to a
 * callback. The two logins show the loading dialog before sending. verify sends the stored TOKEN,
 * and payCash runs its block on the PayCash body.
 */
package com.tellerel.sdk.http.request

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.tellerel.sdk.base.KyzhBaseUrl
import com.tellerel.sdk.beans.AccountLogin
import com.tellerel.sdk.beans.Code
import com.tellerel.sdk.beans.PayCash
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.showLoadingDialog
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

internal interface UserService {
    @FormUrlEncoded
    @POST("user/login")
    fun accountLogin(@Field("user_name") name: String, @Field("password") password: String): Call<Code<AccountLogin>>

    @FormUrlEncoded
    @POST("user/sms_login")
    fun smsLogin(@Field("phone") phone: String, @Field("code") code: String): Call<Code<AccountLogin>>

    @FormUrlEncoded
    @POST("user/verify")
    fun verify(@Field("token") token: String, @Field("name") name: String, @Field("number") number: String): Call<Code<String>>

    @GET("pay/promotion")
    fun payCash(): Call<PayCash>
}

/** The SDK's requests to its server at KyzhBaseUrl.httpUrl; answers arrive on the main thread. */
object UserRequest {
    /** One client, with its connections and threads, for every request; the URL is read at each request. */
    private val client = OkHttpClient()
    /**
     * Because this is a getter, each access builds a new Retrofit against the current httpUrl.
     * callbackExecutor posts every result to the main Looper, so callbacks run only once that
     * Looper handles its queue; in Robolectric tests that means once it is idled.
     */
    private val service: UserService
        get() = Retrofit.Builder()
            .client(client)
            .baseUrl(KyzhBaseUrl.httpUrl)
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UserService::class.java)

    fun accountLogin(activity: Activity, name: String, password: String, listener: (Any) -> Unit) {
        showLoadingDialog(activity)
        service.accountLogin(name, password).enqueue(AccountLoginCallback(activity, listener))
    }

    fun smsLogin(activity: Activity, phone: String, code: String, listener: (Any) -> Unit) {
        showLoadingDialog(activity)
        service.smsLogin(phone, code).enqueue(SmsLoginCallback(activity, listener))
    }

    fun verify(activity: Activity, name: String, number: String, listener: (Code<String>) -> Unit) {
        // Sends whatever TOKEN the last login stored; nothing here checks that a login has
        // happened.
        service.verify(KyzhSpDatas.TOKEN, name, number).enqueue(UserRequestVerifyCallback(activity, listener))
    }

    /** Asks for the top-up promotion; the block runs with the answer, none when the request fails. */
    fun payCash(block: PayCash.() -> Unit) {
        service.payCash().enqueue(object : Callback<PayCash> {
            override fun onResponse(call: Call<PayCash>, response: Response<PayCash>) {
                // Retrofit leaves body null for non-2xx answers and for 204 or 205, so the block
                // is skipped then as well.
                response.body()?.block()
            }

            override fun onFailure(call: Call<PayCash>, t: Throwable) {}
        })
    }
}
