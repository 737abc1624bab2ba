/*
 * Handles the result of an SMS-code login request. A successful login does the same storage and
 * EMClient login as the account login callback, but shows toasts instead of the account-choice
 * dialog. The listener is called only when the response code is 1, and it then receives the Int
 * code rather than a Boolean.
 */
package com.tellerel.sdk.http.request

import android.app.Activity
import com.hyphenate.chat.EMClient
import com.tellerel.sdk.beans.AccountLogin
import com.tellerel.sdk.beans.Code
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.dismissLoadingDialog
import com.tellerel.sdk.dialog.showExceptionDialog
import com.tellerel.sdk.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SmsLoginCallback(private val context: Activity, private val listener:(Any)-> Unit):Callback<Code<AccountLogin>>{
    override fun onFailure(call: Call<Code<AccountLogin>>, t: Throwable) {
       dismissLoadingDialog()
        showExceptionDialog(context,"UnKnown",t.toString()) {}
    }

    override fun onResponse(
        call: Call<Code<AccountLogin>>,
        response: Response<Code<AccountLogin>>
    ) {
        dismissLoadingDialog()

        // A missing body only shows a fixed toast, and the let below is then skipped.
        if (response.body()==null){
            "登录失败".toast()
        }
        response.body()?.let {code->

            if (code.code ==1){
                KyzhSpDatas.TOKEN =code.data.token
                KyzhSpDatas.PRE_TOKEN = code.data.token
                KyzhSpDatas.IDCARD_VERIFY = (code.data.idcard_verify==1)
                KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY
                KyzhSpDatas.uid = code.data.uid
                KyzhSpDatas.USERNAME = code.data.user_name
                EMClient.getInstance().login(KyzhSpDatas.ADMIN_NAME, KyzhSpDatas.TOKEN)
                "登录成功".toast()
                listener.invoke(code.code)
            }else code.message.toast()
        }
    }
}
