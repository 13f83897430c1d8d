/*
 * Immutable request values for cancelling a bill: bill, job, reason and notification code.
 */
package com.dalrevio.mobile.epod.model.request

data class BillCancel(
    val bill_no: String,
    val job_no: String,
    val cancel_reason: String,
    val notification_code: String
)
