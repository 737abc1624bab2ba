/*
 * Starts a new thread on every call, and any failure leaves the view unchanged.
 */
package com.tellerel.sdk.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/** Loads the picture at url (an address or a file's path) into the view, off the main thread. */
fun loadImage(imageView: ImageView, context: Context, url: String) {
    thread {
        val bitmap = runCatching {
            // A value containing ':' is opened as a URL, and anything else as a file path, so
            // /cache/a.img reads a local file.
            val source = if (url.contains(":")) URL(url) else File(url).toURI().toURL()
            source.openStream().use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
        // post hands the bitmap to the view's UI thread, because views may only be changed there.
        if (bitmap != null) imageView.post { imageView.setImageBitmap(bitmap) }
    }
}
