/*
 * Resolves SDK resources by name in the host package, through the context that init stores. Any
 * lookup before init throws UninitializedPropertyAccessException, and an unknown name resolves to
 * 0.
 */
package com.tellerel.sdk.utils

import android.annotation.SuppressLint
import android.content.Context

/** Looks the SDK's resources up by name, so that they work merged into any game's package. */
@SuppressLint("StaticFieldLeak")
object CPResourceUtil {
    lateinit var context: Context

    /** The SDK's set-up: a game calls it once, before any screen of the SDK. */
    fun init(context: Context) {
        // Keeps the application context rather than the given activity, so this object does not
        // keep a screen alive.
        this.context = context.applicationContext
    }

    fun getLayoutId(name: String) = getIdentifier(name, "layout")
    fun getId(name: String) = getIdentifier(name, "id")
    fun getStyleId(name: String) = getIdentifier(name, "style")
    fun getColorId(name: String) = getIdentifier(name, "color")

    private fun getIdentifier(name: String, type: String) =
        context.resources.getIdentifier(name, type, context.packageName)
}
