/*
 * Handles the result of an account login request. When the response code is 1, it stores the
 * returned token, uid, user name and ID-card flag in KyzhSpDatas, logs EMClient in with ADMIN_NAME
 * and that token, and opens the account-choice dialog. Every path first dismisses the loading
 * dialog and then reports a Boolean success value to the listener.
 */
package com.tellerel.sdk.http.request

import android.app.Activity
import com.hyphenate.chat.EMClient
import com.tellerel.sdk.beans.AccountLogin
import com.tellerel.sdk.beans.Code
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.dismissLoadingDialog
import com.tellerel.sdk.dialog.showChooseAccountDialog
import com.tellerel.sdk.dialog.showExceptionDialog
import com.tellerel.sdk.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class AccountLoginCallback(private val context: Activity,private val listener:(Any)-> Unit):Callback<Code<AccountLogin>>{
    override fun onFailure(call: Call<Code<AccountLogin>>, t: Throwable) {
       dismissLoadingDialog()
       // A network or conversion failure shows the throwable's text in an exception dialog and
       // reports false.
       showExceptionDialog(context,"UnKnown",t.toString()) {}
        listener.invoke(false)
    }

    override fun onResponse(call: Call<Code<AccountLogin>>, response: Response<Code<AccountLogin>>) {
        dismissLoadingDialog()
        if (response.body()==null){
            listener.invoke(false)
        }
        response.body()?.let {code->
            if (code.code ==1){
                KyzhSpDatas.TOKEN =code.data.token
                KyzhSpDatas.PRE_TOKEN = code.data.token
                // idcard_verify becomes a Boolean: 1 gives true, and 0 or any other value gives
                // false.
                KyzhSpDatas.IDCARD_VERIFY = (code.data.idcard_verify==1)
                KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY
                KyzhSpDatas.uid = code.data.uid
                KyzhSpDatas.USERNAME=code.data.user_name
                EMClient.getInstance().login(KyzhSpDatas.ADMIN_NAME, KyzhSpDatas.TOKEN)
                showChooseAccountDialog(context,context)
            }else code.message.toast()
            // The listener runs after the token, uid and name are stored above, so it can read them.
            listener.invoke(code.code==1)
        }
    }
}
