// Stand-in for the IM library's message and its bodies.
package com.hyphenate.chat

import com.hyphenate.EMCallBack
import java.util.UUID

open class EMMessageBody

class EMTextMessageBody(val message: String) : EMMessageBody()

class EMImageMessageBody(private val localPath: String) : EMMessageBody() {
    /** No server here: the picture's address is its path. */
    val thumbnailUrl: String get() = localPath
    fun thumbnailLocalPath() = localPath
}

class EMVoiceMessageBody(val localUrl: String, val length: Int) : EMMessageBody()

class EMMessage private constructor(val type: Type, val body: EMMessageBody, var to: String) {
    enum class Type { TXT, IMAGE, VOICE }
    enum class ChatType { Chat }

    var from = EMClient.getInstance().currentUser
    var chatType = ChatType.Chat
    val msgId = UUID.randomUUID().toString()
    val msgTime = System.currentTimeMillis()
    internal var callback: EMCallBack? = null
    private val attributes = HashMap<String, String>()

    fun setAttribute(key: String, value: String) {
        attributes[key] = value
    }

    /**
     * A missing key gives an empty string here, while the library's one-argument
     * getStringAttribute throws HyphenateException.
     */
    fun getStringAttribute(key: String) = attributes[key] ?: ""

    fun setMessageStatusCallback(callback: EMCallBack) {
        this.callback = callback
    }

    companion object {
        fun createTxtSendMessage(content: String, username: String) =
            EMMessage(Type.TXT, EMTextMessageBody(content), username)

        fun createImageSendMessage(imagePath: String, username: String) =
            EMMessage(Type.IMAGE, EMImageMessageBody(imagePath), username)

        fun createVoiceSendMessage(filePath: String, timeLength: Int, username: String) =
            EMMessage(Type.VOICE, EMVoiceMessageBody(filePath, timeLength), username)
    }
}
