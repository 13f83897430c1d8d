/*
 * Defines three distinct integer result codes, 2001 through 2003.
 */
package com.dalrevio.mobile.epod.constance

class ResultCode {

    companion object {

        const val UPDATE_SUCCESS = 2001
        const val CONFIRM = 2002
        const val QR_PAYMENT_SUCCESS = 2003
    }

}
