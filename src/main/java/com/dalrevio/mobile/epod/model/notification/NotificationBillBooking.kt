/*
 * Bundles an employee id, job number and notification code with the bill bookings they cover.
 */
package com.dalrevio.mobile.epod.model.notification

import com.dalrevio.mobile.epod.model.request.BillBooking

import java.util.ArrayList

data class NotificationBillBooking(
    var emp_id:String,
    var job_no:String,
    var notification_code:String,
    var bill_list:ArrayList<BillBooking>
)
