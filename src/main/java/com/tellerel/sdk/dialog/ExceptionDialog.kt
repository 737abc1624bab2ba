/*
 * Shows a failure in a dialog that can't be cancelled, so back and outside touches do nothing and
 * the positive button is the only way out.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.app.AlertDialog
import com.tellerel.sdk.utils.CPResourceUtil

/** Tells of a failure; its button closes it and runs onConfirm. */
fun showExceptionDialog(context: Activity, title: String, message: String, onConfirm: () -> Unit) {
    AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhExceptionDialog"))
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("确定") { _, _ -> onConfirm() }
        .show()
}
