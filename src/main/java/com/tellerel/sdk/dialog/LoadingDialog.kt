/*
 * Keeps at most one loading dialog in a file-level field. Showing one first dismisses any earlier
 * one, and dismissing clears the field, so a repeated dismiss does nothing.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.ProgressBar
import com.tellerel.sdk.utils.CPResourceUtil

private var loadingDialog: AlertDialog? = null

fun showLoadingDialog(context: Activity) {
    dismissLoadingDialog()
    loadingDialog = AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhLoadingDialog"))
        .setView(ProgressBar(context))
        .setCancelable(false)
        .show()
}

fun dismissLoadingDialog() {
    loadingDialog?.dismiss()
    loadingDialog = null
}
