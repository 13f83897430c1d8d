/*
 * Holds four string constants. BILL_RECEIVE is "GR" and BILL_BOOKING is lower-case, unlike the
 * others.
 */
package com.dalrevio.mobile.epod.helper

class Type {

    companion object {
         const val USER   = "USER"
         const val SUPERVISOR   = "SUPERVISOR"
         const val BILL_RECEIVE   = "GR"
         const val BILL_BOOKING   = "bill_booking"
    }
}
