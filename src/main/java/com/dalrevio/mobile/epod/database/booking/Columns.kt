/*
 * Names the columns of the booking_bill table. BookingData uses these names as ContentValues keys
 * and in WHERE clauses, and Command uses them to build the CREATE statement, so renaming one here
 * changes the SQL from both.
 */
package com.dalrevio.mobile.epod.database.booking

class Columns {
    companion object {
        /**
         * This is the primary key filled by AUTOINCREMENT, and BookingData never writes it.
         */
        const val ID: String = "id"

        const val BILL_NO: String = "bill_no"

        const val BILL_DATE: String = "bill_date"

        const val SENDER: String = "sender"

        const val RECIPIENT: String = "recipient"

        const val RECIPIENT_ADDRESS: String = "recipient_address"

        const val DUE_DATE: String = "due_date"

        const val BILL_EXPRESS: String = "bill_express"

        const val BOX_AMOUNT: String = "box_amount"

        const val COD_AMOUNT: String = "cod_amount"

        const val REMARK: String = "remark"

        const val DATABASE: String = "database"

        const val RECIPIENT_ID: String = "recipient_id"

        const val PHONE: String = "phone"

        const val INVOICE_NO: String = "invoice_no"

        const val SIM_TYPE: String = "sim_type"

        const val BILL_TYPE: String = "bill_type"

        const val SHIPTO_ROUTE: String = "shipto_route"

        const val DISTRICT_NAME_TH: String = "district_name_th"

        const val PROVINCE_NAME_TH: String = "province_name_th"

        const val JOB_NO: String = "job_no"

        const val NOTIFICATION_CODE: String = "notification_code"

        /**
         * The column is created by Command but is not written by insertBillBooking.
         */
        const val ACTUAL_JOB_NO: String = "actual_job_no"
    }
}
