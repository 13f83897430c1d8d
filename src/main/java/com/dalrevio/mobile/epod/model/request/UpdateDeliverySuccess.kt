/*
 * Builds the request body sent when a delivery succeeds, copying a Bill into flat string
 * properties at construction. It adds the device ID, the bill's stored products and the driver and
 * vehicle details from preferences. Fields are filled in order: invoice_no must be set before the
 * SIM check reads it, and bill_no before the product lookup uses it.
 */
package com.dalrevio.mobile.epod.model.request

import android.content.Context

import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.helper.Device
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.BillProduct

import java.io.File

class UpdateDeliverySuccess(context : Context, bill : Bill) {

    var bill_no : String = ""
    var bill_date : String = ""
    var actual_box : String = ""
    var remark : String = ""
    var cod_amount : String = ""
    var sender_name : String = ""
    var recipient_name : String = ""
    var signature_name : String = ""
    var image_name : String = ""
    var delivery_datetime : String = ""
    var database : String = ""
    var recipient_id : String = ""
    var app_type : String = ""
    var latitude : String = ""
    var longitude : String = ""
    var device_id : String = ""
    var job_no : String = ""
    var invoice_no : String = ""
    var sim_type : String = ""
    var customer_keep_bill : String = ""
    var use_sim_second : String = ""
    var sim_app_success : String = ""
    var sim_order_no : String = ""
    var sim_remark : String = ""
    var sim_serial_main : String = ""
    var sim_serial_second : String = ""
    var bill_product : ArrayList<BillProduct> = arrayListOf()
    var customer_id : String = ""
    var vehicle_license : String = ""
    var driver_name : String = ""
    var phone : String = ""
    var call_time : String = ""
    var call_duration : String = ""
    var username : String = ""
    var vehicle_id : String = ""

    init {
        bill_no = bill.bill_no
        bill_date = bill.bill_date
        actual_box = bill.actual_box
        remark = bill.send_remark
        cod_amount = bill.cod_amount
        sender_name = bill.sender
        recipient_name = bill.recipient_name
        // Always sent as "", whatever the bill holds.
        signature_name = ""
        // Unlike the failure request, the name is taken without checking the path first; an empty
        // path gives File("").name, which is "".
        image_name = File(bill.image_bill_path).name
        delivery_datetime = bill.delivery_datetime
        database = bill.database
        recipient_id = bill.recipient_id
        app_type = "USER"
        latitude = bill.latitude
        longitude = bill.longitude
        device_id = Device.getDeviceID(context);
        job_no = bill.job_no
        invoice_no = bill.invoice_no
        customer_keep_bill = bill.customer_keep_bill
        sim_type = bill.sim_type
        use_sim_second = bill.use_sim_second
        // sim_serial_main is set only for SIM invoices below, so other invoices send it as "".
        sim_serial_second = bill.sim_serial_second
        // SIM invoices carry the main SIM serial after the first ':'
        if(invoice_no.toUpperCase().contains("SIM")){
            // The test above ignores case, so "sim" anywhere matches. A matching invoice with no
            // ':' has no serial and leaves it "". "SIM:123:X" gives "123", the part before any
            // second ':'.
            sim_serial_main = bill.invoice_no.split(":").getOrElse(1) { "" }
        }
        // Products come from the local BillData store, looked up by the bill_no set above, at the
        // moment the object is built.
        bill_product = BillData(context).getBillProduct(bill_no)
        customer_id = bill.customer_id
        // As in the failure request, each step runs in turn. An exception stops the block and is
        // swallowed, so that field and the later ones keep "".
        try {
            phone = bill.phone
            call_time = bill.reference_1
            call_duration = bill.reference_3
            val prefer  = PreferencesManager(context)
            vehicle_license = prefer.licenseVehicle()
            driver_name = prefer.employeeName()
            username = prefer.employeeUserName()
            vehicle_id = prefer.employeeId()
        }catch (e : Exception){}
    }
}
