/*
 * Wraps every typed server answer in a result code, a message and a data payload.
 */
package com.tellerel.sdk.beans

data class Code<T>(val code: Int, val message: String, val data: T)
