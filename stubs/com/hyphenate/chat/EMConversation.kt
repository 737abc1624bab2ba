// Stand-in for the IM library's conversation: its messages in memory.
package com.hyphenate.chat

class EMConversation {
    val allMessages = ArrayList<EMMessage>()
    val allMsgCount get() = allMessages.size
}
