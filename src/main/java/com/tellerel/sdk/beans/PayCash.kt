package com.tellerel.sdk.beans

/** The top-up promotion: code 1 while one runs, img the address of its picture. */
data class PayCash(val code: Int, val img: String)
