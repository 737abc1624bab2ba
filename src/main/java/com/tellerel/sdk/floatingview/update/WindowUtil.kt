/*
 * Converts dp to pixels, rounding: 10 dp at density 1.5 gives 15.
 */
package com.tellerel.sdk.floatingview.update

import android.content.Context

object WindowUtil {
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
