// Stand-in for the IM library's callback (the library needs its native code and its cloud server).
package com.hyphenate

interface EMCallBack {
    fun onSuccess()
    fun onProgress(p0: Int, p1: String?)
    fun onError(p0: Int, p1: String?)
}
