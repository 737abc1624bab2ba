/*
 * Opens the user centre as a list titled with ADMIN_NAME. Item 0 opens top-up and any other item
 * opens customer service, both on the context argument rather than on the receiver.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.app.AlertDialog
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.utils.CPResourceUtil

/** The SDK's home (user centre): the account, and the way to top-up and to customer service. */
fun Activity.showHomeDialog(type: String, context: Activity) {
    AlertDialog.Builder(this, CPResourceUtil.getStyleId("kyzhExceptionDialog"))
        .setTitle(KyzhSpDatas.ADMIN_NAME)
        .setItems(arrayOf("充值", "客服")) { _, which ->
            if (which == 0) showPayMoneyDialog(context) else showCustomerServiceDialog(context)
        }
        .show()
}
