/*
 * Builds every chat row in code, with no layout resource. Each row is a vertical LinearLayout
 * holding the sender's name above either a picture or a coloured text bubble. The row is aligned
 * to the end for the user's own messages and to the start otherwise.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tellerel.sdk.beans.Message
import com.tellerel.sdk.utils.loadImage

/** The rows of the customer-service chat: the user's own (type 0) on the right, the service's on the left. */
class MessageServiceAdapater(private val activity: Activity) : BaseAdapter() {
    private var data: List<Message> = emptyList()

    /**
     * Copies the list, so later changes to the caller's list reach the screen only through another
     * setData, which also tells the ListView to redraw.
     */
    fun setData(list: List<Message>) {
        data = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun getCount() = data.size
    override fun getItem(position: Int) = data[position]
    override fun getItemId(position: Int) = position.toLong()

    /**
     * convertView is not reused, so every call builds a new row, and picture rows start a new load
     * on each call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val message = data[position]
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.VERTICAL
        row.gravity = if (message.type == 0) Gravity.END else Gravity.START
        row.addView(TextView(activity).apply { text = message.name })
        // Picture rows read img, which may be a URL or a file path, and size it at 240 × 240
        // pixels. Any other msgType, such as TXT or VOICE, shows content as text.
        if (message.msgType == "IMAGE" || message.msgType == "IMAGE_USER") {
            val image = ImageView(activity)
            row.addView(image, 240, 240)
            loadImage(image, activity, message.img)
        } else {
            row.addView(TextView(activity).apply {
                text = message.content
                setTextColor(Color.WHITE)
                setBackgroundColor(if (message.type == 0) Color.rgb(30, 136, 229) else Color.rgb(67, 160, 71))
                setPadding(16, 8, 16, 8)
            })
        }
        return row
    }
}
