/*
 * Lists the stored account name in a dialog styled by name through CPResourceUtil, so init must
 * have run; picking the only item closes it.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.utils.CPResourceUtil

/** Shows the account that has just logged in; choosing it closes the dialog. */
fun showChooseAccountDialog(context: Context, activity: Activity) {
    AlertDialog.Builder(activity, CPResourceUtil.getStyleId("kyzhExceptionDialog"))
        .setTitle("选择账号")
        .setItems(arrayOf(KyzhSpDatas.USERNAME)) { dialog, _ -> dialog.dismiss() }
        .show()
}
