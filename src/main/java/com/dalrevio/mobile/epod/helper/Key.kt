/*
 * Collects the string constants used for notification links, notification keys and data fields.
 */
package com.dalrevio.mobile.epod.helper

class Key {

    companion object {
        private const val URL_SCHEME = "epod://"
        const val HOST_NOTIFICATION = "notification"
        const val URL_VIEW_JOB = "${URL_SCHEME}${HOST_NOTIFICATION}/JOB"
        /**
         * Same scheme and host as URL_VIEW_JOB, with the path BILL_BOOKING.
         */
        const val URL_VIEW_BILL_BOOKING = "${URL_SCHEME}${HOST_NOTIFICATION}/BILL_BOOKING"


        const val NOTIFICATION_CLICK = "NOTIFICATION_CLICK"
        const val NOTIFICATION_BILL_CLICK = "NOTIFICATION_BILL_CLICK"
        const val NOTIFICATION_BILL_BOOKING = "NOTIFICATION_BILL_BOOKING"
        const val NOTIFICATION_FUEL = "NOTIFICATION_FUEL"
        const val NOTIFICATION_FUELCLICK = "NOTIFICATION_FUELCLICK"

        const val NOTIFICATION_JOB = "NOTIFICATION_JOB"
        const val NOTIFICATION_JOB_CLICK = "NOTIFICATION_JOB_CLICK"

        const val NOTIFICATION = "NOTIFICATION"
        const val NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE"
        const val DATA_TYPE = "data_type"
        const val DATA_MESSAGE = "data_message"

        /**
         * These hold the same strings as Tag.JOB and Tag.BILL_BOOKING but are separate constants.
         */
        const val JOB = "JOB"
        const val BILL = "BILL"
        const val BILL_BOOKING = "BILL_BOOKING"

        const val SCAN_RESULT = "SCAN_RESULT"
    }
}
