/*
 * Keeps process-wide mutable state: the logins write the session, and dialogs, requests and the
 * picture chooser read it. Values persist for the life of the process, so tests set what they rely
 * on first.
 */
package com.tellerel.sdk.data

/** The session of the logged-in account and the SDK's settings. */
object KyzhSpDatas {
    var TOKEN = ""
    var PRE_TOKEN = ""
    var uid = ""
    var USERNAME = ""
    /** The account name: the same value as USERNAME, which the logins store. */
    val ADMIN_NAME: String get() = USERNAME
    var IDCARD_VERIFY = false
    var showVerify = false
    var URIPATH = ""
    /** 1: the customer-service chat is on. */
    var USE_HUANXIN = 1
    var KEFU_ID = "kefu"
    var USER_ICON = ""
    var ISMEMBER = "0"
    var USER_NICKNAME = ""
}
