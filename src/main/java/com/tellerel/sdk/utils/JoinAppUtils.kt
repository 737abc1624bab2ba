/*
 * Launches another app's main screen through an explicit component, in a new task. If that app
 * isn't installed, startActivity throws ActivityNotFoundException and a toast asks the user to
 * install it first.
 */
package com.tellerel.sdk.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent

object JoinAppUtils {
    /** Opens WeChat, where the user pastes the service account. */
    fun getWechatApi(activity: Activity) {
        try {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"))
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            toast("请先安装微信")
        }
    }
}
