/*
 * Collects status constants, mostly strings plus two Int values. Some share the same text, so a
 * stored value cannot show which constant produced it.
 */
package com.dalrevio.mobile.epod.constance

class Status {
    companion object {

        const val R = "R"  //Running
        const val S = "S"   //Success
        const val F = "F" // Failure
        const val N = "N" // No result


        /**
         * Y = Yes
         * N = No
         */

        const val YES = "Y"
        /**
         * Same text as N, so NO and N cannot be told apart.
         */
        const val NO = "N"

        /**
         * An Int like SUCCESS, so it cannot be compared with the string statuses.
         */
        const val INVALIDE_IMEI = 403

        const val E = "E"

        /**
         * Same text as E.
         */
        const val END = "E"

        const val POD = "BILL"

        /**
         * Letter case varies here and below, and String equality is case-sensitive, so "close"
         * would not equal CLOSE.
         */
        const val OPEN = "open"
        const val CLOSE = "Close"
        const val SUCCESS = 1
        const val EDIT = "Edit"
        const val ACTIVE = "active"
        const val INACTIVE = "INACTIVE"


        const val NONE = "NONE"


        // status : ส่งพัสดุ
        const val WAITING = "WAITING"
        const val SENDING = "SENDING"
        const val SENDING_SUCCESS = "SENDING_SUCCESS"
        const val SENDING_FAIL = "SENDING_FAIL"

        const val WAITING_UPLOAD = "WAITING_UPLOAD"
        const val UPLOADING = "UPLOADING"
        const val UPLOAD_SUCCESS = "UPLOAD_SUCCESS"


        const val CLOSING = "CLOSING"
        const val CLOSE_SUCCESS = "CLOSE_SUCCESS"
        const val CLOSE_FAIL = "CLOSE_FAIL"


        // status : ส่งพัสดุ
        const val PENDING = "Pending"
        /**
         * Contains a space.
         */
        const val PENDING_QUEUE = "Pending Queue"
        const val SEND_SUCCESS = "SEND_SUCCESS"
        const val SEND_SUCCESS_EDIT = "SEND_SUCCESS_EDIT"
        const val SEND_FAIL = "SEND_FAIL"
        const val SEND_FAIL_EDIT = "SEND_FAIL_EDIT"
        const val FINISH = "FINISH"

    }
}
