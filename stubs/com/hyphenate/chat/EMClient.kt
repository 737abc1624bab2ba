// Stand-in for the IM library's client: one logged-in user on this device, conversations in memory.
package com.hyphenate.chat

class EMClient private constructor() {
    private val chatManager = EMChatManager()
    var currentUser = ""
        private set

    /**
     * The password is ignored here, while the library checks it with its server.
     */
    fun login(userName: String, password: String) {
        currentUser = userName
    }

    fun chatManager() = chatManager

    companion object {
        private val instance = EMClient()
        fun getInstance() = instance
    }
}
