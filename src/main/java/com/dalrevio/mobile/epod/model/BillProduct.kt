/*
 * Holds one product line of a bill as strings, plus an isSelect flag that starts false.
 */
package com.dalrevio.mobile.epod.model

class BillProduct {
    var product_id: String = ""
    var category_name: String = ""
    var amount: String = ""
    var amount_delivery: String = ""
    var bill_no: String = ""
    var bill_seq: String = ""
    var success: String = ""
    var status: String = ""
    var isSelect: Boolean = false
}
