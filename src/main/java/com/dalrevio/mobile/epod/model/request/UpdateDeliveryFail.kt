/*
 * Builds the request body sent when a delivery fails, copying a Bill's fields into flat string
 * properties at construction. It adds the device ID and the driver and vehicle details read from
 * preferences. Every property starts as "", so any value left unset goes out empty.
 */
package com.dalrevio.mobile.epod.model.request

import android.content.Context

import com.dalrevio.mobile.epod.helper.Device
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.Bill

import java.io.File

class UpdateDeliveryFail(context : Context, bill : Bill) {

    var bill_no : String = "";
    var bill_date : String = "";
    var reason_id : String = "";
    var reason_desc : String = ""
    var reason_remark : String = ""
    var database : String = "";
    var latitude : String = "";
    var longitude : String = "";
    var recipient_id : String = "";
    var image_name : String = "";
    var device_id : String = "";
    var job_no : String = "";
    var invoice_no : String = "";
    var app_type : String = "";
    var customer_id : String = "";
    var vehicle_license : String = "";
    var driver_name : String = "";
    var phone : String = "";
    var call_time : String = "";
    var call_duration : String = "";
    var username : String = "";
    var vehicle_id : String = "";

    init {
        bill_no = bill.bill_no
        bill_date = bill.bill_date
        reason_id = bill.reason_id
        reason_desc = bill.reason_desc
        // With a signature path, the remark becomes the path and the remark joined by a comma, so
        // "/s/sig.png" and "closed" give "/s/sig.png,closed"; otherwise it is the remark alone.
        if (bill.image_signature_path.length > 0){
            reason_remark = bill.image_signature_path + "," + bill.send_remark
        }else{
            reason_remark = bill.send_remark
        }
        database = bill.database
        latitude = bill.latitude
        longitude = bill.longitude
        recipient_id = bill.recipient_id
        // Only the file name is kept, so "/img/b1.jpg" gives "b1.jpg"; with no path, image_name
        // stays "".
        if(bill.image_bill_path.length > 0) {
            image_name = File(bill.image_bill_path).name
        }
        device_id = Device.getDeviceID(context)
        job_no = bill.job_no
        invoice_no = bill.invoice_no
        app_type = "USER"
        customer_id = bill.customer_id
        // These steps run in order. An exception at one is swallowed, and that field and every
        // later field in the block keep "".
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
