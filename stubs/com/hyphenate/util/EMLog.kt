// Stand-in for the IM library's log.
package com.hyphenate.util

import android.util.Log

object EMLog {
    fun d(tag: String, msg: String) = Log.d(tag, msg)
}
