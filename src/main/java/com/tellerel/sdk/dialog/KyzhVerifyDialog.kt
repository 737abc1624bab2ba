/*
 * Shows a one-time verification dialog. showVerify builds it only while KyzhSpDatas.showVerify is
 * false and sets the flag after showing, so later calls do nothing until the flag is reset.
 * Submitting sends the trimmed name and number to UserRequest.verify, whose callback dismisses the
 * dialog.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.res.Configuration
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.http.request.UserRequest
import com.tellerel.sdk.utils.CPResourceUtil

private var verifyDialog: AlertDialog? = null

fun dismissVerifyDialog(){
    if (verifyDialog?.isShowing == true) verifyDialog?.dismiss()
}

private fun getView(activity: Activity):View{
    val inflate = View.inflate(activity, CPResourceUtil.getLayoutId("kyzh_dialog_verify"), null)
    inflate.findViewById<Button>(CPResourceUtil.getId("btSubmit")).setOnClickListener {
        val name = inflate.findViewById<EditText>(CPResourceUtil.getId("etName")).text.toString().trim()
        val num = inflate.findViewById<EditText>(CPResourceUtil.getId("etNum")).text.toString().trim()
        UserRequest.verify(activity,name,num){
            dismissVerifyDialog()
        }
    }
    return inflate
}
fun Activity.showVerify(){
    if (!KyzhSpDatas.showVerify){
        verifyDialog = AlertDialog.Builder(this, CPResourceUtil.getStyleId("kyzhGuestLoginDialog"))
            .setView(getView(this))
            .create()
        // In landscape the activity's own window becomes fullscreen before the dialog appears.
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){ // 横屏
            this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        verifyDialog?.show()
        KyzhSpDatas.showVerify = true
    }
}
