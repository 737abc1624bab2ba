/*
 * Holds the single base URL that every SDK request is built from.
 */
package com.tellerel.sdk.base

object KyzhBaseUrl {
    /** The SDK server's base URL; a game or a test may point it elsewhere before the first request. */
    var httpUrl = "http://api.vendor.example/"
}
