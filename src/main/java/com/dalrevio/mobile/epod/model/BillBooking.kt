/*
 * Holds a booked bill's fields as strings and turns them into a Bill through getBill. getBill
 * copies each field across, works out job_type from bill_type and bill_express, marks the result
 * as a booking and stamps it with the current date. The booking's own job_type is never read
 * during the conversion.
 */
package com.dalrevio.mobile.epod.model

import com.dalrevio.mobile.epod.helper.Utils
import java.io.Serializable

/**
 * Serializable lets Java serialization write an instance; every field defaults to an empty string,
 * so a field that was never set serializes as empty rather than null.
 */
class BillBooking : Serializable {
    var bill_no: String = ""
    var bill_date: String = ""
    var sender: String = ""
    var recipient: String = ""
    var recipient_address: String = ""
    var due_date: String = ""
    var job_type: String = ""
    var box_amount: String = ""
    var cod_amount: String = ""
    var remark: String = ""
    var database: String = ""
    var recipient_id: String = ""
    var phone: String = ""
    var job_no: String = ""
    var invoice_no: String = ""
    var sim_type: String = ""
    var bill_express: String = ""
    var bill_type: String = ""
    var shipto_route: String = ""
    var district_name_th: String = ""
    var province_name_th: String = ""
    var carton_all: String = ""
    var do_recno_ref: String = ""
    var carton_onjob :String = ""
    var notification_code: String = ""
    /**
     * Builds a new Bill on each call. Fields are assigned rather than linked, so later changes to
     * this booking do not reach a Bill that was already returned.
     */
    fun getBill() : Bill {
        var bill : Bill = Bill()
        bill.bill_no = this.bill_no
        bill.sender = this.sender
        bill.recipient = this.recipient
        bill.recipient_address = this.recipient_address
        bill.due_date = this.due_date
        bill.bill_date = this.bill_date
        // bill_type takes priority over bill_express. For example, "GR" with "Y" gives "R", "X"
        // with "Y" gives "E", and any other pair gives "N". Both comparisons are exact and
        // case-sensitive, so "gr" or "y" falls through to "N".
        if(this.bill_type == "GR") {
            bill.job_type = "R"
        } else if (this.bill_express == "Y") {
            bill.job_type = "E"
        } else {
            bill.job_type = "N"
        }
        bill.box_amount = this.box_amount
        bill.cod_amount = this.cod_amount
        bill.remark = this.remark
        bill.database = this.database
        bill.recipient_id = this.recipient_id
        bill.phone = this.phone
        bill.job_no = this.job_no
        bill.invoice_no = this.invoice_no
        bill.sim_type = this.sim_type
        bill.bill_express = this.bill_express
        bill.bill_type = this.bill_type
        bill.shipto_route = this.shipto_route
        bill.district_name_th = this.district_name_th
        bill.province_name_th = this.province_name_th
        bill.carton_all = this.carton_all
        bill.do_recno_ref = this.do_recno_ref
        bill.carton_onjob = this.carton_onjob
        bill.notification_code = this.notification_code
        // Set on every call, so each Bill produced here is flagged as a booking.
        bill.booking = "Y"
        // Taken when the conversion runs, not from bill_date, so two calls can give different
        // create_date values.
        bill.create_date = Utils.getCurrentDate()
        return bill
    }
}
