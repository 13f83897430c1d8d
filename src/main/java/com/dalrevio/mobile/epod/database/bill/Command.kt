/*
 * Builds the CREATE TABLE statements for three tables by string concatenation, taking the table
 * names from Table. The image and product statements take their column names from Columns, while
 * the bill statement writes them out. Every column except the integer keys is TEXT. The image and
 * product tables link to bills only through text bill_no or job_no values.
 */
package com.dalrevio.mobile.epod.database.bill

class Command {

    companion object {

        /**
         * Each piece must end in a comma except the last, which closes the list. A few pieces lack
         * a leading space, which works because the comma before them already separates the names.
         * In SQLite the number in TEXT(1300) is not a length limit. Amounts, dates and coordinates
         * are stored as text, so SQL ordering compares characters: "10" sorts before "9".
         */
        internal val CREATE_TABLE_BILL =
                "CREATE TABLE " + Table.BILL + "(" +
                        " bill_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " bill_no TEXT(1300)," +
                        " sender TEXT(1300)," +
                        " recipient TEXT(1300)," +
                        " recipient_address TEXT(1300)," +
                        " due_date TEXT(1300)," +
                        " bill_date TEXT(1300)," +
                        " job_type TEXT(1300)," +
                        " box_amount TEXT(1300)," +
                        " cod_amount TEXT(1300)," +
                        " remark TEXT(1300)," +
                        " database TEXT(1300)," +
                        " recipient_id TEXT(1300)," +
                        " actual_box TEXT(1300)," +
                        " status TEXT(1300)," +
                        " image_signature_path TEXT(1300)," +
                        " image_bill_path TEXT(1300)," +
                    "delivery_datetime TEXT(1300)," +
                        " latitude TEXT(1300)," +
                        " longitude TEXT(1300)," +
                    "employee_id TEXT(1300)," +
                        " create_date TEXT(1300)," +
                        " device_id TEXT(100)," +
                        " recipient_name TEXT(1300)," +
                        " phone TEXT(30)," +
                        " job_no TEXT(1300)," +
                        "invoice_no TEXT(1300)," +
                        " pic_upload TEXT(100)," +
                        " data_upload TEXT(100)," +
                        "reason_id TEXT(100)," +
                        " send_remark TEXT(100)," +
                    "customer_keep_bill TEXT(100)," +
                        " reference_1 TEXT(100)," +
                        " reference_2 TEXT(100)," +
                    "reference_3 TEXT(100)," +
                        " reference_4 TEXT(100)," +
                    "reference_5 TEXT(100)," +
                        " use_sim_second TEXT(100)," +
                    "sim_serial_second TEXT(100)," +
                        " sim_type TEXT(100)," +
                    "reason_desc TEXT(100)," +
                        " bill_express TEXT," +
                        " province_name_th TEXT," +
                        " bill_type TEXT," +
                        " shipto_route TEXT," +
                        " district_name_th TEXT," +
                        " actual_job_no TEXT," +
                        " booking TEXT," +
                        " customer_id TEXT," +
                        " notification_code TEXT," +
                        " send_status TEXT(100))"


        /**
         * AUTOINCREMENT makes each new image_id larger than any id ever used, so ids of deleted
         * rows are not handed out again. Every other column is TEXT.
         */
        internal val CREATE_TABLE_UPLOAD_IMAGE =
                ("CREATE TABLE " + Table.IMAGE + " ( " +
                        Columns.IMAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        Columns.IMAGE_JOB_ID + " TEXT," +
                        Columns.IMAGE_DOC_ID + " TEXT," +
                        Columns.IMAGE_PATH + " TEXT," +
                        Columns.IMAGE_SERVER_PATH + " TEXT," +
                        Columns.IMAGE_RECIPIENT_ID + " TEXT, " +
                        Columns.IMAGE_REFERENCE_1 + " TEXT," +
                        Columns.IMAGE_STATUS + " TEXT)")


        /**
         * The amount and amount_delivery columns are TEXT, so a count such as 12 is stored as "12"
         * and must be converted before arithmetic.
         */
        internal val CREATE_TABLE_BILL_PRODUCT =
                ("CREATE TABLE " + Table.BILL_PRODUCT + " ( " +
                        Columns.PRODUCT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        Columns.PRODUCT_CATEGORY_NAME + " TEXT," +
                        Columns.PRODUCT_AMOUNT + " TEXT," +
                        Columns.PRODUCT_AMOUNT_DELIVERY + " TEXT," +
                        Columns.PRODUCT_BILL_NO + " TEXT," +
                        Columns.PRODUCT_BILL_SEQ + " TEXT," +
                        Columns.PRODUCT_SUCCESS + " TEXT," +
                        Columns.PRODUCT_STATUS + " TEXT)")


    }
}
