/*
 * Holds one delivery bill as mutable string fields, each defaulting to an empty string, and is
 * Serializable so it can be passed as a whole. The companion `get` builds a Bill from a JobBill
 * and a confirmation time. It copies selected job fields, sets status to "NONE", and fills the
 * employee, device and creation-date fields from helpers that need the Activity. Any field it does
 * not assign stays an empty string.
 */
package com.dalrevio.mobile.epod.model

import android.app.Activity

import com.dalrevio.mobile.epod.helper.Device
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.helper.Utils

import java.io.Serializable

class Bill : Serializable {
    var bill_id = ""

    var bill_no = ""

    var sender = ""

    var recipient = ""

    var recipient_address = ""

    var due_date = ""

    var bill_date = ""

    var job_type = ""

    var box_amount = ""

    var cod_amount = ""

    var remark = ""

    var database = ""

    var recipient_id = ""

    var actual_box = ""

    var status = ""

    var image_signature_path = ""

    var image_bill_path = ""

    var delivery_datetime = ""

    var latitude = ""

    var longitude = ""

    var employee_id = ""

    var create_date = ""

    var device_id = ""

    var recipient_name = ""

    var phone = ""

    var job_no = ""

    var invoice_no = ""

    var sim_type = ""

    var pic_upload = ""

    var data_upload = ""

    var customer_keep_bill = ""

    var send_remark = ""

    var send_status = ""

    var reason_id = ""

    var reason_desc = ""

    var use_sim_second = ""

    var sim_serial_second = ""

    var reference_1 = ""

    var reference_2 = ""

    var reference_3 = ""

    var reference_4 = ""

    var reference_5 = ""

    var bill_express = ""

    var bill_type = ""

    var shipto_route = ""

    var district_name_th = ""

    var province_name_th = ""

    var carton_all = ""

    var do_recno_ref = ""

    var carton_onjob = ""

    var notification_code = ""

    var booking = ""

    var customer_id = ""

    companion object {
        /**
         * Declared as an operator, so callers write Bill[activity, jobBill, confirmDateTime].
         */
        operator fun get(
            activity: Activity,
            jobBill: JobBill,
            confirmDateTime: String
        ): Bill {
            val bill = Bill()
            bill.bill_no = jobBill.bill_no
            bill.sender = jobBill.sender
            bill.recipient = jobBill.recipient
            bill.recipient_address = jobBill.recipient_address
            // Optional source fields (due date here, COD amount and phone below) are copied only
            // when they are neither empty nor the literal text "null". Otherwise the Bill keeps
            // its empty default, so a "null" string never reaches the bill.
            if (jobBill.due_date != "" && jobBill.due_date != "null") {
                bill.due_date = jobBill.due_date
            }
            // Keeps only the text before the first "T", so "ABCTXYZ" becomes "ABC". A value with
            // no "T" is kept whole.
            bill.bill_date = jobBill.bill_date.split("T").toTypedArray()[0]
            bill.job_type = jobBill.job_type
            bill.box_amount = jobBill.box_amount
            if (jobBill.cod_amount != "" && jobBill.cod_amount != "null") {
                bill.cod_amount = jobBill.cod_amount
            }
            bill.remark = jobBill.remark
            bill.database = jobBill.database
            bill.recipient_id = jobBill.recipient_id
            // Every newly built bill starts at "NONE", whatever status the JobBill had.
            bill.status = "NONE"
            bill.employee_id = PreferencesManager(activity).employeeId()
            bill.create_date = Utils.getCurrentDate()
            bill.device_id = Device.getDeviceID(activity)
            if (jobBill.phone != "" && jobBill.phone != "null") {
                bill.phone = jobBill.phone
            }
            bill.job_no = jobBill.job_no
            bill.invoice_no = jobBill.invoice_no
            bill.sim_type = jobBill.sim_type
            bill.customer_id = jobBill.customer_id
            // The confirmation time has no field of its own and is stored in reference_4.
            bill.reference_4 = confirmDateTime
            return bill
        }
    }
}
