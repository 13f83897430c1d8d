/*
 * Defines integer request codes grouped by value range: 1001 to 1009, 8001 and 8009, 4001, and
 * 3003. No two share a value, so each number maps back to one constant.
 */
package com.dalrevio.mobile.epod.constance

class RequestCode {

    companion object {

        const val PIN_CODE = 1001
        const val HOME = 1002
        const val LOGIN = 1003
        const val SCAN_BARCODE = 1004
        const val BILL_UPDATE = 1005
        const val MANUAL = 1006
        const val CALL = 1007
        const val JOB_CONFIRM = 1008
        const val JOB_DETAIL = 1009


        const val PERMISSION_ALL = 8009
        const val PHONE_STATE = 8001

        const val QR_PAYMENT = 4001

        // epod

        const val BILL_BOOKING = 3003
    }

}
