/*
 * Acts as a singleton () -> Unit. It dismisses the verification before clearing showVerify, and
 * LoginVerifyTest checks both effects after the error button is pressed.
 */
package com.tellerel.sdk.http.request

import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.dismissVerifyDialog

/** The exception dialog's button after a failed verification: closes the verification, which showVerify asks again. */
object UserRequestVerifyOnFailure : () -> Unit {
    override fun invoke() {
        dismissVerifyDialog()
        KyzhSpDatas.showVerify = false
    }
}
