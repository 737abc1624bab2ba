// Stand-in for the IM library's listener of received messages.
package com.hyphenate

import com.hyphenate.chat.EMMessage

interface EMMessageListener {
    fun onMessageReceived(messages: List<EMMessage>)
}
