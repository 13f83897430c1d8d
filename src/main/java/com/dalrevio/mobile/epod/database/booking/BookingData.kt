/*
 * Keeps booked bills in a local SQLite table and offers insert, list, delete and lookup calls over
 * it. The table layout comes from Command and Table, and every value is keyed by the names in
 * Columns. Each public method opens the database through the helper, runs its statement or query,
 * and closes it before returning, so no connection is held between calls. Inserts are guarded by a
 * lookup on the pair of job number and bill number.
 */
package com.dalrevio.mobile.epod.database.booking

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.dalrevio.mobile.epod.database.ConvertData
import com.dalrevio.mobile.epod.model.BillBooking

class BookingData(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "BOOKING_DATA"

        /**
         * onCreate runs only for a new database file, so a schema change in Command reaches
         * installed copies only after this number is raised, which makes the helper call
         * onUpgrade.
         */
        private const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        val createTable: String = Command.CREATE_TABLE_BOOKING_BILL

        db.execSQL(createTable)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // On any version change the table is dropped and rebuilt, so stored bookings are discarded
        // rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS ${Table.BOOKING_BILL}")
        onCreate(db)
    }

    /**
     * Returns false and writes nothing when a row with the same job_no and bill_no exists.
     * Otherwise it returns true. True only reports that the duplicate check passed, because the
     * row id from db.insert is discarded.
     */
    fun insertBillBooking(billBooking: BillBooking): Boolean {
        val duplicate = duplicateBillBooking(billBooking.job_no, billBooking.bill_no)

        return if (!duplicate) {
            // This is fetched after the duplicate check because that check closes the helper's
            // shared database object. A handle taken before it would already be closed when insert
            // runs.
            val db = this.writableDatabase

            val values = ContentValues()

            // id is left to AUTOINCREMENT and actual_job_no is never put, so that column stays
            // NULL in rows written here.
            values.put(Columns.BILL_NO, billBooking.bill_no)
            values.put(Columns.BILL_DATE, billBooking.bill_date)
            values.put(Columns.SENDER, billBooking.sender)
            values.put(Columns.RECIPIENT, billBooking.recipient)
            values.put(Columns.RECIPIENT_ADDRESS, billBooking.recipient_address)
            values.put(Columns.DUE_DATE, billBooking.due_date)
            values.put(Columns.BILL_EXPRESS, billBooking.bill_express)
            values.put(Columns.BOX_AMOUNT, billBooking.box_amount)
            values.put(Columns.COD_AMOUNT, billBooking.cod_amount)
            values.put(Columns.REMARK, billBooking.remark)
            values.put(Columns.DATABASE, billBooking.database)
            values.put(Columns.RECIPIENT_ID, billBooking.recipient_id)
            values.put(Columns.PHONE, billBooking.phone)
            values.put(Columns.INVOICE_NO, billBooking.invoice_no)
            values.put(Columns.SIM_TYPE, billBooking.sim_type)
            values.put(Columns.BILL_TYPE, billBooking.bill_type)
            values.put(Columns.SHIPTO_ROUTE, billBooking.shipto_route)
            values.put(Columns.DISTRICT_NAME_TH, billBooking.district_name_th)
            values.put(Columns.PROVINCE_NAME_TH, billBooking.province_name_th)
            values.put(Columns.JOB_NO, billBooking.job_no)
            values.put(Columns.NOTIFICATION_CODE, billBooking.notification_code)

            db.insert(Table.BOOKING_BILL, null, values)

            db.close()
            true
        }else {
            false
        }
    }


    /**
     * Returns every row in the order SQLite yields them. Each row is passed to ConvertData.to
     * while the cursor sits on it, and an empty table gives an empty list.
     */
    fun getJobBillBooking(): ArrayList<BillBooking> {
        val jobList = ArrayList<BillBooking>()

        val db = this.readableDatabase

        val query = "SELECT  * FROM ${Table.BOOKING_BILL}"

        val cursor = db.rawQuery(query, null)

        if (cursor != null){
            if (cursor.moveToFirst()) {
                do {
                    jobList.add(ConvertData.to(cursor, BillBooking::class.java))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        db.close()

        return jobList
    }

    /**
     * Removes every row with this bill number whatever its job_no, although inserts treat the same
     * bill under different jobs as separate rows.
     */
    fun deleteBillBooking(bill_no: String) {
        val db = this.writableDatabase
        db.delete(Table.BOOKING_BILL, "${Columns.BILL_NO}= ?", arrayOf(bill_no))
        db.close()
    }

    /**
     * True when at least one booking carries this job number.
     */
    fun checkBillBooking(job_no: String) : Boolean {

        val db = this.writableDatabase

        val query = "SELECT  * FROM ${Table.BOOKING_BILL} WHERE ${Columns.JOB_NO} = ?"

        val cursor = db.rawQuery(query, arrayOf(job_no))

        val exists: Boolean

        if (cursor != null && cursor.moveToFirst()) {
            exists = true
        } else {
            exists = false
        }

        // close returns Unit, so the elvis branch throws only when rawQuery handed back null; by
        // then exists is already decided.
        cursor?.close() ?: throw NullPointerException()

        db.close()

        return exists
    }

    /**
     * Defines the duplicate key used by insertBillBooking. A row counts only when both job_no and
     * bill_no match, so one bill can be stored once per job.
     */
    private fun duplicateBillBooking(job_no: String, bill_no: String): Boolean {

        val db = this.writableDatabase

        val query = "SELECT  * FROM ${Table.BOOKING_BILL} WHERE ${Columns.JOB_NO} = ? AND ${Columns.BILL_NO} = ?"

        val cursor = db.rawQuery(query, arrayOf(job_no, bill_no))

        val exists: Boolean

        if (cursor!= null && cursor.moveToFirst()) {
            exists = true
        }else {
            exists = false
        }

        cursor?.close() ?: throw NullPointerException()

        db.close()

        return exists
    }
}
