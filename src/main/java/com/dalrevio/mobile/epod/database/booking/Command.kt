/*
 * Holds the CREATE TABLE statement for booking_bill, built by joining the names from Table and
 * Columns. BookingData.onCreate runs it when the database file is first created and again after
 * onUpgrade drops the table.
 */
package com.dalrevio.mobile.epod.database.booking

class Command {
    companion object {
        /**
         * Produces one INTEGER autoincrement key plus 22 TEXT columns, so amounts and dates are
         * stored and compared as text. Each fragment ends with a comma or the closing parenthesis.
         * A column added here reaches existing installs only after DATABASE_VERSION is raised.
         */
        internal const val CREATE_TABLE_BOOKING_BILL = "CREATE TABLE ${Table.BOOKING_BILL} (" +
                "${Columns.ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "${Columns.BILL_NO} TEXT, " +
                "${Columns.BILL_DATE} TEXT, " +
                "${Columns.SENDER} TEXT, " +
                "${Columns.RECIPIENT} TEXT, " +
                "${Columns.RECIPIENT_ADDRESS} TEXT, " +
                "${Columns.DUE_DATE} TEXT, " +
                "${Columns.BILL_EXPRESS} TEXT, " +
                "${Columns.BOX_AMOUNT} TEXT, " +
                "${Columns.COD_AMOUNT} TEXT, " +
                "${Columns.REMARK} TEXT, " +
                "${Columns.DATABASE} TEXT, " +
                "${Columns.RECIPIENT_ID} TEXT, " +
                "${Columns.PHONE} TEXT, " +
                "${Columns.JOB_NO} TEXT, " +
                "${Columns.INVOICE_NO} TEXT, " +
                "${Columns.SIM_TYPE} TEXT, " +
                "${Columns.BILL_TYPE} TEXT, " +
                "${Columns.SHIPTO_ROUTE} TEXT, " +
                "${Columns.DISTRICT_NAME_TH} TEXT, " +
                "${Columns.ACTUAL_JOB_NO} TEXT, " +
                "${Columns.NOTIFICATION_CODE} TEXT, " +
                "${Columns.PROVINCE_NAME_TH} TEXT) "
    }
}
