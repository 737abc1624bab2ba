/*
 * Routes a Retrofit verification result: a transport error opens an exception dialog, an empty
 * body only shows a toast, and a parsed body shows its message before it reaches the listener.
 */
package com.tellerel.sdk.http.request

import android.app.Activity
import com.tellerel.sdk.beans.Code
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.showExceptionDialog
import com.tellerel.sdk.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRequestVerifyCallback(
    private val context: Activity,
    private val listener: (Code<String>) -> Unit
) :
    Callback<Code<String>> {
    override fun onFailure(call: Call<Code<String>>, t: Throwable) {
        // The dialog shows the throwable's text, and the listener is never called on this path.
        showExceptionDialog(
            context,
            "UnKnow",
            t.toString(),
            UserRequestVerifyOnFailure
        )
    }

    override fun onResponse(call: Call<Code<String>>, response: Response<Code<String>>) {
        // Retrofit also leaves the body null on unsuccessful responses, so the listener is skipped
        // then.
        if (response.body() == null) {
            "实名认证失败,请稍后重试".toast()
        }
        response.body()?.let {
            it.message.toast()
            // Only code 1 sets the saved flag; bodies with other codes still reach the listener.
            if (it.code == 1)
                KyzhSpDatas.IDCARD_VERIFY = true
            listener(it)
        }
    }
}
