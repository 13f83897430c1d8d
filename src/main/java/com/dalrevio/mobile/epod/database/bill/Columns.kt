/*
 * Names the SQL columns of the bill, upload-image and bill-product tables as string constants. The
 * bill group is const, while the image and product groups are internal vals. Command builds its
 * image and product tables from these constants, but its bill table spells the same names out
 * literally.
 */
package com.dalrevio.mobile.epod.database.bill

class Columns {

    companion object {

        /**
         * Each bill constant matches a column written literally in Command.CREATE_TABLE_BILL.
         * Renaming one here does not change the schema, so the two must be edited together.
         */
        const val BILL_ID = "bill_id"

        const val BILL_NO = "bill_no"
        const val SENDER = "sender"
        const val RECIPIENT = "recipient"
        const val RECIPIENT_ADDRESS = "recipient_address"
        const val BILL_TYPE = "bill_type"
        const val JOB_NO = "job_no"
        const val INVOICE_NO = "invoice_no"
        const val DUE_DATE = "due_date"
        const val BILL_DATE = "bill_date"
        const val JOB_TYPE = "job_type"
        const val BOX_AMOUNT = "box_amount"
        const val COD_AMOUNT = "cod_amount"
        const val REMARK = "remark"
        /**
         * The same text "status" is also used by IMAGE_STATUS and PRODUCT_STATUS, so the text
         * alone does not say which table is meant.
         */
        const val STATUS = "status"
        const val DATABASE = "database"
        const val RECIPIENT_ID = "recipient_id"
        const val ACTUAL_BOX = "actual_box"
        const val IMAGE_SIGNATURE_PATH = "image_signature_path"
        const val IMAGE_BILL_PATH = "image_bill_path"
        const val DELIVERY_DATETIME = "delivery_datetime"
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"
        const val EMPLOYEE_ID = "employee_id"
        const val CREATE_DATE = "create_date"
        const val DEVICE_ID = "device_id"
        const val RECIPIENT_NAME = "recipient_name"
        const val PHONE = "phone"
        const val PIC_UPLOAD = "pic_upload"
        const val DATA_UPLOAD = "data_upload"
        const val REASON_ID = "reason_id"
        const val REASON_DESC = "reason_desc"
        const val SEND_REMARK = "send_remark"
        const val CUSTOMER_KEEP_BILL = "customer_keep_bill"
        const val REFERENCE_1 = "reference_1"
        const val REFERENCE_2 = "reference_2"
        const val REFERENCE_3 = "reference_3"
        const val REFERENCE_4 = "reference_4"
        const val REFERENCE_5 = "reference_5"
        const val USE_SIM_SECOND = "use_sim_second"
        const val SIM_SERIAL_SECOND = "sim_serial_second"
        const val SIM_TYPE = "sim_type"
        const val BILL_EXPRESS = "bill_express"
        const val PROVINCE_NAME_TH = "province_name_th"
        const val NOTIFICATION_CODE = "notification_code"
        const val SHIPTO_ROUTE = "shipto_route"
        const val DISTRICT_NAME_TH = "district_name_th"
        const val CUSTOMER_ID = "customer_id"
        const val BOOKING = "booking"
        const val ACTUAL_JOB_NO = "actual_job_no"
        const val SEND_STATUS = "send_status"


        // UPLOAD_IMAGE
        internal val IMAGE_ID = "image_id"
        /**
         * The constant name differs from its value: this is the job_no column of the image table,
         * the same column name the bill table uses.
         */
        internal val IMAGE_JOB_ID = "job_no"
        internal val IMAGE_DOC_ID = "bill_no"
        internal val IMAGE_PATH = "image_path"
        internal val IMAGE_SERVER_PATH = "image_server_path"
        internal val IMAGE_STATUS = "status"
        internal val IMAGE_RECIPIENT_ID = "recipient_id"
        internal val IMAGE_REFERENCE_1 = "reference_1"

        // BILL_PRODUCT
        internal val PRODUCT_ID = "product_id"
        internal val PRODUCT_CATEGORY_NAME = "category_name"
        internal val PRODUCT_AMOUNT = "amount"
        internal val PRODUCT_AMOUNT_DELIVERY = "amount_delivery"
        /**
         * Holds the text bill_no, the same column name as BILL_NO in the bill table; Command
         * declares no foreign key between the two.
         */
        internal val PRODUCT_BILL_NO = "bill_no"
        internal val PRODUCT_BILL_SEQ = "bill_seq"
        internal val PRODUCT_SUCCESS = "success"
        internal val PRODUCT_STATUS = "status"


    }

}
