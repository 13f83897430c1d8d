/*
 * Seven immutable strings confirming a bill, with separate job and actual job numbers.
 */
package com.dalrevio.mobile.epod.model.request

data class BillConfirm(
    val bill_no: String,
    val amount_load: String,
    val job_no: String,
    val job_data: String,
    val actual_job_no: String,
    val notification_code: String,
    val emp_create: String
)
