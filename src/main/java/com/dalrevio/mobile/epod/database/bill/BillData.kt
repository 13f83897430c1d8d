/*
 * Keeps a driver's delivery bills, their product lines and captured images in a local SQLite
 * database whose three tables come from Command statements and are rebuilt empty on any version
 * upgrade. A bill starts at send_status NONE with data_upload N. The delivery update methods write
 * whatever status the caller passes and reset data_upload to N, and the upload queries then pick
 * rows by status while data_upload is still N. Images follow their own WAITING_UPLOAD status in a
 * separate table. Each query or write opens the helper's database itself and closes it once the
 * statement completes, so no cursor or handle is kept between calls.
 */
package com.dalrevio.mobile.epod.database.bill

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.dalrevio.mobile.epod.database.ConvertData
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.BillProduct
import com.dalrevio.mobile.epod.model.Image

class BillData(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    companion object {
        /**
         * Raising this number makes onUpgrade run on installed copies, which drops all three
         * tables along with any rows that have not been uploaded yet.
         */
        private val DATABASE_VERSION  : Int = 35
        private val DATABASE_NAME : String = "DRIVER_BILL"
    }

    /**
     * Runs only when the database file does not exist yet, creating the bill, bill product and
     * image tables in that order.
     */
    override fun onCreate(database: SQLiteDatabase) {
        database.execSQL(Command.CREATE_TABLE_BILL)
        database.execSQL(Command.CREATE_TABLE_BILL_PRODUCT)
        database.execSQL(Command.CREATE_TABLE_UPLOAD_IMAGE)
    }

    /**
     * Both version arguments are ignored, so every upgrade, whatever the old and new numbers,
     * discards all local data and recreates the schema through onCreate.
     */
    override fun onUpgrade(database: SQLiteDatabase, p1: Int, p2: Int) {
        database.execSQL("DROP TABLE IF EXISTS " + Table.BILL)
        database.execSQL("DROP TABLE IF EXISTS " + Table.IMAGE)
        database.execSQL("DROP TABLE IF EXISTS " + Table.BILL_PRODUCT)
        onCreate(database)
    }

    /**
     * Stores a newly received bill with fixed starting flags; unlike the update methods it has no
     * try block, so an exception from opening the database reaches the caller.
     */
    fun insertBill(bill: Bill) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("bill_no", bill.bill_no)
        values.put("sender", bill.sender)
        values.put("recipient", bill.recipient)
        values.put("recipient_address", bill.recipient_address)
        values.put("due_date", bill.due_date)
        values.put("bill_date", bill.bill_date)
        values.put("job_type", bill.job_type)
        values.put("box_amount", bill.box_amount)
        values.put("cod_amount", bill.cod_amount)
        values.put("remark", bill.remark)
        values.put("database", bill.database)
        values.put("recipient_id", bill.recipient_id)
        values.put("actual_box", bill.actual_box)
        values.put("status", bill.status)
        values.put("image_signature_path", bill.image_signature_path)
        values.put("image_bill_path", bill.image_bill_path)
        values.put("delivery_datetime", bill.delivery_datetime)
        values.put("latitude", bill.latitude)
        values.put("longitude", bill.longitude)
        values.put("employee_id", bill.employee_id)
        values.put("create_date", bill.create_date)
        values.put("device_id", bill.device_id)
        values.put("recipient_name", bill.recipient_name)
        values.put("phone", bill.phone)
        values.put("job_no", bill.job_no)
        values.put("invoice_no", bill.invoice_no)
        values.put("sim_type", bill.sim_type)
        // These four starting values place the bill in the pending state: not delivered, no
        // pictures or data uploaded, and the customer not marked as keeping the bill.
        values.put("send_status", "NONE")
        values.put("pic_upload", "N")
        values.put("data_upload", "N")
        values.put("customer_keep_bill", "N")

        values.put("bill_express", bill.bill_express)
        values.put("bill_type", bill.bill_type)
        values.put("shipto_route", bill.shipto_route)
        values.put("district_name_th", bill.district_name_th)
        values.put("province_name_th", bill.province_name_th)
        values.put("booking", bill.booking)
        values.put("customer_id", bill.customer_id)
        values.put("reference_4", bill.reference_4)

        // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, and
        // that result is discarded here.
        db.insert(Table.BILL, null, values)
        db.close()
    }

    fun getBill() : ArrayList<Bill> {
        val db = this.readableDatabase
        val listBill : ArrayList<Bill> = arrayListOf()
        // Returns only bills whose create_date text equals today's value from
        // Utils.getCurrentDate, so stored dates must use exactly the same format or the rows are
        // never listed.
        val cursor = db.rawQuery("SELECT * FROM " + Table.BILL + " WHERE create_date = '" + Utils.getCurrentDate() + "'", null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // ConvertData builds one Bill from the row the cursor currently points at; the
                    // do-while runs once per row and is skipped entirely when moveToFirst finds no
                    // rows.
                    val bill = ConvertData.to(cursor, Bill::class.java)
                    listBill.add(bill)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listBill
    }

    /**
     * Any status other than SENDING_SUCCESS is matched exactly; for example, status
     * SENDING_SUCCESS binds the placeholder so the query reads
     * IN('SEND_SUCCESS_EDIT','SENDING_SUCCESS').
     */
    fun getBillByStatus(status : String) : ArrayList<Bill> {
        val db = this.readableDatabase
        var listBill : ArrayList<Bill> = arrayListOf()
        var selectQuery = "SELECT * FROM " + Table.BILL + " WHERE send_status = ?"
        // Successful deliveries also include edited successful bills
        if(status == "SENDING_SUCCESS"){
            selectQuery = "SELECT * FROM " + Table.BILL + " WHERE send_status IN('SEND_SUCCESS_EDIT', ?)"
        }
        val cursor = db.rawQuery(selectQuery, arrayOf(status))
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val bill = ConvertData.to(cursor, Bill::class.java)
                    listBill.add(bill)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listBill
    }

    fun getBillEdit() : ArrayList<Bill> {
        val db = this.readableDatabase
        var listBill : ArrayList<Bill> = arrayListOf()
        // Lists only SEND_SUCCESS_EDIT rows; SEND_FAIL_EDIT bills appear together with these only
        // through searchBill.
        var selectQuery = "SELECT * FROM " + Table.BILL + " WHERE send_status = 'SEND_SUCCESS_EDIT'"
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val bill = ConvertData.to(cursor, Bill::class.java)
                    listBill.add(bill)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listBill
    }

    fun getDeliverySuccessWaitingUpload() : ArrayList<Bill> {
        val db = this.readableDatabase
        val listBill : ArrayList<Bill> = arrayListOf()
        // Picks successful deliveries whose data has not been sent yet; updateDeliverySuccess
        // leaves a bill in this set when the caller passes SENDING_SUCCESS, because it resets
        // data_upload to N.
        val cursor = db.rawQuery("SELECT * FROM " + Table.BILL + " WHERE send_status = 'SENDING_SUCCESS' AND data_upload = 'N'", null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val bill = ConvertData.to(cursor, Bill::class.java)
                    listBill.add(bill)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listBill
    }

    fun getDeliveryFailWaitingUpload() : ArrayList<Bill> {
        val db = this.readableDatabase
        val listBill : ArrayList<Bill> = arrayListOf()
        // Same selection as the success queue but for SENDING_FAIL, which updateDeliveryFail
        // produces when given that status.
        val cursor = db.rawQuery("SELECT * FROM " + Table.BILL + " WHERE send_status = 'SENDING_FAIL' AND data_upload = 'N'", null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val bill = ConvertData.to(cursor, Bill::class.java)
                    listBill.add(bill)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listBill
    }

    /**
     * Counts today's rows without building Bill objects; for example, today's statuses NONE,
     * SENDING_FAIL and SEND_SUCCESS give 2. SEND_FAIL rows count as waiting here, while rows whose
     * send_status is NULL are not counted, because a comparison with NULL is never true in SQL.
     */
    fun getAmountBillDeliveryWaiting(): Int {
        var amount: Int
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM " + Table.BILL +
                " WHERE send_status != 'SEND_SUCCESS'" +
                " AND create_date ='" + Utils.getCurrentDate() + "'", null)
        amount = if (cursor != null) cursor.count else 0
        cursor!!.close()
        db.close()
        systemGC()
        return amount
    }

    fun getBillPaymentStatus(billId: String): ArrayList<Bill> {
        val db = this.readableDatabase
        val listBill : ArrayList<Bill> = arrayListOf()
        // Returns an empty list when no row has this bill_id.
        val cursor = db.rawQuery("SELECT * FROM " + Table.BILL + " WHERE bill_id = ?", arrayOf(billId))
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val bill = ConvertData.to(cursor, Bill::class.java)
                    listBill.add(bill)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listBill
    }

    fun searchBill(status : String, keyword : String) : ArrayList<Bill> {
        val db = this.readableDatabase
        val listBill : ArrayList<Bill> = arrayListOf()
        // The keyword is bound as a parameter and wrapped in wildcards, so "123" matches the
        // invoice "INV-0123-A", and an empty keyword matches every row whose bill_no or invoice_no
        // is not NULL.
        var selectQuery = "SELECT  * FROM " + Table.BILL + " WHERE send_status = ? AND (bill_no LIKE ? OR invoice_no LIKE ?)"
        var selectionArgs = arrayOf(status, "%$keyword%", "%$keyword%")
        // Edited bills are searched together, whether successful or failed
        if(status == "SEND_SUCCESS_EDIT" || status == "SEND_FAIL_EDIT") {
            selectQuery = "SELECT * FROM " + Table.BILL + " WHERE send_status IN('SEND_SUCCESS_EDIT','SEND_FAIL_EDIT') AND (bill_no LIKE ? OR invoice_no LIKE ?)"
            // The status argument is dropped in this branch, so only the two keyword placeholders
            // remain to be bound.
            selectionArgs = arrayOf("%$keyword%", "%$keyword%")
        }
        val cursor = db.rawQuery(selectQuery, selectionArgs)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val bill = ConvertData.to(cursor, Bill::class.java)
                    listBill.add(bill)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listBill
    }

    /**
     * Reports whether the bill number already exists in a non-edit state; a bill_no whose only
     * rows are SEND_SUCCESS_EDIT or SEND_FAIL_EDIT, or whose status is empty, counts as not a
     * duplicate.
     */
    fun duplicateBill(docId : String): Boolean {
        val db = this.readableDatabase
        val selectQuery = "SELECT  * FROM " + Table.BILL + " WHERE send_status IN('NONE','SENDING_SUCCESS','SEND_SUCCESS','SENDING_FAIL','SEND_FAIL') AND bill_no = ?"
        val cursor = db.rawQuery(selectQuery, arrayOf(docId))
        // moveToFirst succeeds only when the query returned at least one row, which is all this
        // check needs.
        val exists = cursor != null && cursor.moveToFirst()
        cursor!!.close()
        db.close()
        return exists
    }

    fun checkBill() : Boolean{
        val db = this.readableDatabase
        // True while any bill is still NONE or has a SENDING_ status; bills that reached
        // SEND_SUCCESS, SEND_FAIL or an edit status do not count.
        val selectQuery = "SELECT  * FROM " + Table.BILL + " WHERE send_status IN('NONE','SENDING_SUCCESS','SENDING_FAIL')"
        val cursor = db.rawQuery(selectQuery, null)
        val exists = cursor != null && cursor.moveToFirst()
        cursor!!.close()
        db.close()
        return exists
    }

    /**
     * Like the other update methods, it returns true only if at least one row with this bill_id
     * was changed; any exception is swallowed and reported as false.
     */
    fun updateCallCustomer(bill : Bill) : Boolean {
        var update = false
        try {
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("reference_1", bill.reference_1)
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill.bill_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    fun updateDeliveryEdit(bill : Bill) : Boolean {
        var update = false
        try {
            val db = this.writableDatabase
            val values = ContentValues()
            // Only send_status changes, so the recorded delivery details stay in place while the
            // bill is moved between edit states.
            values.put("send_status", bill.send_status)
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill.bill_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    /**
     * Records a completed delivery and sets data_upload back to N, which puts the bill into the
     * upload queue again even if its data was sent before; the failure reason fields are not
     * touched.
     */
    fun updateDeliverySuccess(bill : Bill) : Boolean {
        var update = false
        try {
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("image_signature_path", bill.image_signature_path)
            values.put("image_bill_path", bill.image_bill_path)
            values.put("delivery_datetime", bill.delivery_datetime)
            values.put("latitude", bill.latitude)
            values.put("longitude", bill.longitude)
            values.put("employee_id", bill.employee_id)
            values.put("recipient_name", bill.recipient_name)
            values.put("use_sim_second", bill.use_sim_second)
            values.put("sim_serial_second", bill.sim_serial_second)
            values.put("send_status", bill.send_status)
            values.put("customer_keep_bill", bill.customer_keep_bill)
            values.put("data_upload", "N")
            values.put("actual_box", bill.actual_box)
            values.put("reference_3", bill.reference_3)
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill.bill_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    /**
     * Changes send_status only, whereas updateUploadStatus changes data_upload only; the upload
     * flow can move a bill along each of these separately.
     */
    fun updateDeliveryStatus(bill_id: String, upload_status : String) : Boolean {
        var update = false
        try {
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("send_status", upload_status)
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    /**
     * Records a failed delivery with its reason; recipient_name, actual_box and customer_keep_bill
     * are not written, so any earlier values remain.
     */
    fun updateDeliveryFail(bill : Bill) : Boolean {
        var update = false
        try{
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("image_bill_path", bill.image_bill_path)
            values.put("delivery_datetime", bill.delivery_datetime)
            values.put("latitude", bill.latitude)
            values.put("longitude", bill.longitude)
            values.put("employee_id", bill.employee_id)
            values.put("reason_id", bill.reason_id)
            values.put("reason_desc", bill.reason_desc)
            values.put("send_remark", bill.send_remark)
            values.put("send_status", bill.send_status)
            values.put("image_signature_path", bill.image_signature_path)
            values.put("reference_3", bill.reference_3)
            values.put("data_upload", "N")
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill.bill_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    fun updateUploadStatus(bill_id : String, upload_status: String) : Boolean{
        var update = false
        try{
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("data_upload", upload_status)
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    /**
     * Keyed by bill_no rather than bill_id, so every row carrying this bill number gets the new
     * image path.
     */
    fun updateImagePath(bill_no: String, image_path: String): Boolean {
        var update = false
        try {
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("image_bill_path", image_path)
            val value = db.update(Table.BILL, values, "bill_no = ?", arrayOf(bill_no))
            db.close()
            if (value != 0)
                update = true
        } catch (e: Exception) {

        }
        return update
    }

    // Clears the recorded delivery so the bill can be delivered again
    fun updateApproveBillEdit(bill_id: String): Boolean {
        var update = false
        try {
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("image_signature_path", "")
            values.put("image_bill_path", "")
            values.put("delivery_datetime", "")
            values.put("latitude", "")
            values.put("longitude", "")
            values.put("employee_id", "")
            values.put("recipient_name", "")
            values.put("use_sim_second", "")
            values.put("sim_serial_second", "")
            // ContentValues keeps only the last value put for a key, so the later NONE replaces
            // this empty string and the bill ends up back in the pending state that checkBill and
            // duplicateBill recognise.
            values.put("send_status", "")
            values.put("customer_keep_bill", "")
            values.put("reason_id", "")
            values.put("reason_desc", "")
            values.put("send_remark", "")
            values.put("send_status", "NONE")
            // data_upload returns to N because the cleared row no longer matches anything uploaded
            // for it.
            values.put("data_upload", "N")
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill_id))
            db.close()
            if (value != 0)
                update = true
        } catch (e: Exception) {

        }
        return update
    }

    /**
     * Empties the bill and bill product tables but leaves the image table as it is; if deleting
     * bills throws, the product delete is skipped as well.
     */
    fun deleteBill(){
        try{
            val db = this.writableDatabase
            db.delete(Table.BILL,null,null)
            db.close()
            deleteBillProduct()
        }catch (e : Exception){

        }
    }

    /**
     * New images always start as WAITING_UPLOAD, which is the only status getImageWaitingUpload
     * selects.
     */
    fun insertImage(image : Image){
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(Columns.IMAGE_JOB_ID, image.job_no)
        values.put(Columns.IMAGE_DOC_ID, image.bill_no)
        values.put(Columns.IMAGE_PATH, image.image_path)
        values.put(Columns.IMAGE_SERVER_PATH, image.image_server_path)
        values.put(Columns.IMAGE_STATUS, "WAITING_UPLOAD")
        values.put(Columns.IMAGE_RECIPIENT_ID, image.recipient_id)
        values.put(Columns.IMAGE_REFERENCE_1, image.reference_1)
        db.insert(Table.IMAGE, null, values)
        db.close()
    }

    fun getImageWaitingUpload() : ArrayList<Image> {
        val db = this.readableDatabase
        val listImage : ArrayList<Image> = arrayListOf()
        // The status literal must match the value written in insertImage exactly for the image to
        // be picked up.
        val cursor = db.rawQuery("SELECT * FROM " + Table.IMAGE + " WHERE " + Columns.IMAGE_STATUS + " = 'WAITING_UPLOAD'", null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val image = ConvertData.to(cursor, Image::class.java)
                    listImage.add(image)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listImage
    }

    /**
     * Addressed by the image table's own id column, so only a single image changes even when
     * several share a bill number.
     */
    fun updateImageUploadStatus(image_id : String, upload_status: String) : Boolean{
        var update = false
        try{
            val db = this.writableDatabase
            val values = ContentValues()
            values.put(Columns.IMAGE_STATUS, upload_status)
            val value = db.update(Table.IMAGE, values, Columns.IMAGE_ID + " = ?", arrayOf(image_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    /**
     * Skips the insert when a row with the same bill_no and bill_seq already exists; for example,
     * receiving lines (B1, 1), (B1, 2) and (B1, 1) again stores two rows. The check opens and
     * closes its own database handle before this method opens a new one.
     */
    fun insertBillProduct(bill_product: BillProduct){
        if(!duplicateBillProduct(bill_product.bill_no, bill_product.bill_seq)) {
            val db = this.writableDatabase
            val values = ContentValues()
            values.put(Columns.PRODUCT_BILL_NO, bill_product.bill_no)
            values.put(Columns.PRODUCT_BILL_SEQ, bill_product.bill_seq)
            values.put(Columns.PRODUCT_AMOUNT, bill_product.amount)
            values.put(Columns.PRODUCT_CATEGORY_NAME, bill_product.category_name)
            db.insert(Table.BILL_PRODUCT, null, values)
            db.close()
        }
    }

    fun getBillProduct(bill_no : String) : ArrayList<BillProduct> {
        val db = this.readableDatabase
        val listBillProduct : ArrayList<BillProduct> = arrayListOf()
        // Rows are matched on the bill number column only, so every line of the bill is returned
        // in the order SQLite yields them.
        val cursor = db.rawQuery("SELECT * FROM " + Table.BILL_PRODUCT + " WHERE " + Columns.PRODUCT_BILL_NO + " = ?", arrayOf(bill_no))
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val product = ConvertData.to(cursor, BillProduct::class.java)
                    // After conversion each product is given the bill number it was queried by, so
                    // every returned item carries exactly the value the caller passed.
                    product.bill_no = bill_no
                    listBillProduct.add(product)
                } while (cursor.moveToNext())
            }
        }
        cursor!!.close()
        db.close()
        systemGC()
        return listBillProduct
    }

    /**
     * Stores the delivered amount, and isSelect as the text "true" or "false" rather than a
     * number, for the row with this product_id.
     */
    fun updateBillProduct(bill_product: BillProduct) : Boolean{
        var update = false
        try{
            val db = this.writableDatabase
            val values = ContentValues()
            values.put(Columns.PRODUCT_AMOUNT_DELIVERY, bill_product.amount_delivery)
            // Readers of this column have to compare against these exact strings.
            values.put(Columns.PRODUCT_SUCCESS,if(bill_product.isSelect) "true" else "false")
            val value = db.update(Table.BILL_PRODUCT, values, Columns.PRODUCT_ID + " = ?", arrayOf(bill_product.product_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    fun updatePaymentByQrCode(bill_id : String) : Boolean{
        var update = false
        try{
            val db = this.writableDatabase
            val values = ContentValues()
            // reference_2 holds the payment method label, which updatePaymentByCash overwrites
            // with "Cash" for the same bill.
            values.put("reference_2", "QR Payment")
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        return update
    }

    fun updatePaymentByCash(bill_id : String) : Boolean{
        var update = false
        try{
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("reference_2", "Cash")
            val value = db.update(Table.BILL, values, "bill_id = ?", arrayOf(bill_id))
            db.close()
            if(value != 0)
                update = true
        }catch (e: Exception){

        }
        // Returns false both when no row has this bill_id and when the update throws.
        return update
    }

    /**
     * Removes every product line regardless of bill, and is called only from deleteBill so
     * products are cleared together with bills.
     */
    private fun deleteBillProduct(){
        try{
            val db = this.writableDatabase
            db.delete(Table.BILL_PRODUCT,null,null)
            db.close()
        }catch (e : Exception){

        }
    }

    private fun duplicateBillProduct(bill_no : String?, bill_seq : String?) : Boolean{
        val db = this.writableDatabase
        val selectQuery = "SELECT  * FROM " + Table.BILL_PRODUCT + " WHERE " + Columns.PRODUCT_BILL_NO +" = ? AND " + Columns.PRODUCT_BILL_SEQ + " = ?"
        // Kotlin's toString on a null String? gives the text "null", so null arguments are
        // compared against that literal text rather than against SQL NULL.
        val cursor = db.rawQuery(selectQuery, arrayOf(bill_no.toString(), bill_seq.toString()))
        val exists = cursor != null && cursor.moveToFirst()
        cursor!!.close()
        db.close()
        return exists
    }

    // Requests garbage collection after loading query results
    private fun systemGC() {
        // These calls only ask the VM to collect; runFinalization also makes the calling thread
        // wait for pending finalizers, so every list query spends this time before returning.
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
