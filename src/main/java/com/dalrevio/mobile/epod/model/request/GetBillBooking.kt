/*
 * Request body listing bills for one job; property names become the JSON keys.
 */
package com.dalrevio.mobile.epod.model.request

import java.util.ArrayList

data class GetBillBooking (
    val bills: ArrayList<BillBooking>,
    val job_no: String,
    val notification_code: String
)
