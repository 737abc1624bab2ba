/*
 * Holds one chat row, which MessageServiceAdapater renders and ChooseImageActivity builds after a
 * picture is sent.
 */
package com.tellerel.sdk.beans

/** A row of the customer-service chat: type 0 the user's own, 1 the service's; img a picture's address or path. */
data class Message(
    val type: Int, val content: String, val icon: String, val name: String, val time: Long,
    val msgType: String, val img: String, val isMember: String
) {
    /**
     * Rows without a picture get an empty img; the adapter reads img only for IMAGE and IMAGE_USER
     * rows.
     */
    constructor(type: Int, content: String, icon: String, name: String, time: Long, msgType: String, isMember: String) :
            this(type, content, icon, name, time, msgType, "", isMember)
}
