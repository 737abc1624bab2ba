/*
 * Works as a screen with no layout that relays a picked picture. onCreate asks another app for an
 * image. onActivityResult copies the chosen content into the cache directory and records the
 * copy's path. When the activity was started with type "0", it also sends the copy through the
 * chat client and posts a row to myHandlerService. It then finishes.
 */
package com.tellerel.sdk.ui.adapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.tellerel.sdk.beans.Message
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.myHandlerService
import java.io.File

/** Asks the system for a picture and keeps its path in KyzhSpDatas.URIPATH; type "0" sends it to customer service. */
class ChooseImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launches the picker only on a fresh start, so a recreated activity does not open a
        // second one.
        if (savedInstanceState == null) startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            // Copying to a file of its own gives a plain path that the chat message and loadImage
            // can both read, whatever the content URI is. The millisecond timestamp keeps the file
            // names apart.
            val file = File(cacheDir, "kyzh_${System.currentTimeMillis()}.img")
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            KyzhSpDatas.URIPATH = file.path
            if (intent.getStringExtra("type") == "0") sendToService(file.path)
        }
        // Runs on every result, including a cancel or missing data, so the activity always closes.
        finish()
    }

    private fun sendToService(path: String) {
        // The nickname is used when set, otherwise the account name; the same name goes into the
        // message attribute and the local row.
        val name = if (KyzhSpDatas.USER_NICKNAME != "") KyzhSpDatas.USER_NICKNAME else KyzhSpDatas.ADMIN_NAME
        val message = EMMessage.createImageSendMessage(path, KyzhSpDatas.KEFU_ID)
        message.setAttribute("user_nickname", name)
        EMClient.getInstance().chatManager().sendMessage(message)
        val row = Message(0, message.body.toString(), KyzhSpDatas.USER_ICON, name, message.msgTime, "IMAGE_USER", path, KyzhSpDatas.ISMEMBER)
        // The safe calls skip the local row when no handler is set, but by then the message has
        // already been sent.
        myHandlerService?.obtainMessage(1, row)?.sendToTarget()
    }
}
