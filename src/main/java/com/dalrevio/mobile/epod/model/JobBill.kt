/*
 * Represents a job's bill with its product lines and customer_id. Instances are built only as
 * copies of another JobBill: the string fields are copied by value, while bill_product is shared
 * with the source.
 */
package com.dalrevio.mobile.epod.model

import java.util.ArrayList

/**
 * The property initializers run first, and init then overwrites each of them with the value from
 * jobBill.
 */
class JobBill(jobBill: JobBill) {

    var bill_no: String = ""
    var bill_date: String = ""
    var sender: String = ""
    var recipient: String = ""
    var recipient_address: String = ""
    var due_date: String = ""
    var job_type: String = ""
    var box_amount: String = ""
    var cod_amount: String = ""
    var remark: String = ""
    var database: String = ""
    var recipient_id: String = ""
    var phone: String = ""
    var job_no: String = ""
    var invoice_no: String = ""
    var sim_type: String = ""
    var bill_product: ArrayList<BillProduct> = ArrayList()
    var customer_id: String = ""

    init {
        bill_no = jobBill.bill_no
        sender = jobBill.sender
        recipient = jobBill.recipient
        recipient_address = jobBill.recipient_address
        due_date = jobBill.due_date
        bill_date = jobBill.bill_date
        job_type = jobBill.job_type
        box_amount = jobBill.box_amount
        cod_amount = jobBill.cod_amount
        remark = jobBill.remark
        database = jobBill.database
        recipient_id = jobBill.recipient_id
        phone = jobBill.phone
        job_no = jobBill.job_no
        invoice_no = jobBill.invoice_no
        sim_type = jobBill.sim_type
        // Copies the list reference, not the elements. The copy and its source share one
        // ArrayList, so adding or removing a product through either one shows in both.
        bill_product = jobBill.bill_product
        customer_id = jobBill.customer_id
    }

}
