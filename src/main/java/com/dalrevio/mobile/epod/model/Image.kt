/*
 * Describes one image tied to a job, bill and recipient, keeping both a local image_path and an
 * image_server_path.
 */
package com.dalrevio.mobile.epod.model

class Image {
    var job_no:String = ""
    var bill_no:String = ""
    var image_path:String = ""
    var image_server_path : String = ""
    var recipient_id:String = ""
    var reference_1:String = ""
    var image_id:String = ""
    var status:String = ""

    /**
     * This is the only constructor. image_id and status are not parameters, so they stay empty
     * until assigned afterwards.
     */
    constructor(
        job_no: String,
        bill_no: String,
        image_path: String,
        image_server_path: String,
        recipient_id: String,
        reference_1: String
    ) {
        this.job_no = job_no
        this.bill_no = bill_no
        this.image_path = image_path
        this.image_server_path = image_server_path
        this.recipient_id = recipient_id
        this.reference_1 = reference_1
    }
}
