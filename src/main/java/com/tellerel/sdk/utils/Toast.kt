/*
 * Shows short toasts through CPResourceUtil's context, so init must come first.
 */
package com.tellerel.sdk.utils

import android.widget.Toast

fun toast(message: String) = Toast.makeText(CPResourceUtil.context, message, Toast.LENGTH_SHORT).show()

@JvmName("toastThis")
fun String.toast() = toast(this)
