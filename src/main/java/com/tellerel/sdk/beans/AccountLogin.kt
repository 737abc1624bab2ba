/*
 * Carries the data of a login answer, read by Gson from JSON keys of the same names.
 */
package com.tellerel.sdk.beans

data class AccountLogin(val token: String, val idcard_verify: Int, val uid: String, val user_name: String)
