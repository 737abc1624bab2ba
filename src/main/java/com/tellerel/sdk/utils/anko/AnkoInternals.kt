/*
 * Starts an activity from any context, with every pair added as a string extra. For example,
 * ("type", "0") is what ChooseImageActivity reads before sending a picture.
 */
package com.tellerel.sdk.utils.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

object AnkoInternals {
    /** Starts the activity with the pairs as its extras. */
    fun internalStartActivity(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, String>>) {
        val intent = Intent(context, activity)
        params.forEach { intent.putExtra(it.first, it.second) }
        context.startActivity(intent)
    }
}
