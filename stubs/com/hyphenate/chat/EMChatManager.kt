// Stand-in for the IM library's chat manager, keeping every conversation in memory.
package com.hyphenate.chat

import com.hyphenate.EMMessageListener

class EMChatManager {
    private val conversations = HashMap<String, EMConversation>()
    private val listeners = ArrayList<EMMessageListener>()

    /** Files the message under the other party; one addressed to the logged-in user is delivered to the listeners. */
    fun sendMessage(message: EMMessage) {
        val me = EMClient.getInstance().currentUser
        val other = if (message.from == me) message.to else message.from
        conversations.getOrPut(other) { EMConversation() }.allMessages.add(message)
        // Here onSuccess fires at once on the caller's thread, while the library calls back later
        // from its own thread.
        message.callback?.onSuccess()
        if (message.to == me) listeners.toList().forEach { it.onMessageReceived(listOf(message)) }
    }

    fun getConversation(username: String): EMConversation? = conversations[username]

    fun addMessageListener(listener: EMMessageListener?) {
        if (listener != null) listeners.add(listener)
    }

    fun removeMessageListener(listener: EMMessageListener?) {
        listeners.remove(listener)
    }
}
