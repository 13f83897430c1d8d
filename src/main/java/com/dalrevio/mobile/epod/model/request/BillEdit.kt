/*
 * Immutable bill, database, recipient and job strings describing a bill edit.
 */
package com.dalrevio.mobile.epod.model.request

data class BillEdit(
    val bill_no: String,
    val database: String,
    val recipient_id: String,
    val job_no: String
)
