/*
 * Carries bill numbers, document types, load amounts and customer ids as mutable strings.
 */
package com.dalrevio.mobile.epod.model.request

data class BillBooking(
    var bill_nos: String,
    var document_types: String,
    var amount_loads: String,
    var customer_ids: String
)
