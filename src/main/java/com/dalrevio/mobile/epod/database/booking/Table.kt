/*
 * Holds the booking_bill table name shared by Command and BookingData.
 */
package com.dalrevio.mobile.epod.database.booking

class Table {
    companion object {
        const val BOOKING_BILL = "booking_bill"
    }
}
