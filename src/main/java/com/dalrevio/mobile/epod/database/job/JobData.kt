/*
 * Stores delivery jobs in a local SQLite table and moves each job through a dispatch lifecycle.
 * insertJob adds a job once per job number with dispatch N and status fields set to NONE.
 * updateJobDispatch moves it to Y with send and fuel status WAITING. updateJobFinish moves it to
 * E, INACTIVE and fuel CLOSING, and updateJobFuelStatus then writes whatever statuses the caller
 * sets. The query methods select jobs by where they stand in that lifecycle, some of them limited
 * to the user saved in PreferencesManager.
 */
package com.dalrevio.mobile.epod.database.job

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.dalrevio.mobile.epod.database.ConvertData
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.job.JobDetail

class JobData(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "JOB_DATA"

        /**
         * onCreate runs only for a new database file, so a change to Command reaches installed
         * copies only after this number is raised.
         */
        private const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        val createTable: String = Command.CREATE_TABLE_JOB

        try {
            db.execSQL(createTable)
        } catch (e: Exception) {

        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the stored jobs rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS ${Table.JOB}")
        onCreate(db)
    }

    /**
     * Wipes all jobs by dropping and recreating the table instead of deleting rows, then asks the
     * runtime to collect garbage. The database handle is left open here.
     */
    fun delete() {
        val db = this.writableDatabase
        db.execSQL("DROP TABLE IF EXISTS ${Table.JOB}")
        this.onCreate(db)
        systemGC()
    }

    /**
     * Returns false and writes nothing when any row, for any user, already has this job_no.
     * Otherwise it inserts the job and returns true, and the row id from db.insert is discarded.
     */
    fun insertJob(context: Context, jobDetail: JobDetail): Boolean {
        val duplicate = duplicateJob(jobDetail.job_no)

        return if (!duplicate) {
            // This is taken after duplicateJob, which closes the helper's shared database object,
            // so a handle fetched before that call would already be closed.
            val db = this.writableDatabase

            val values = ContentValues()

            values.put(Columns.JOB_NO, jobDetail.job_no)
            values.put(Columns.ACTUAL_JOB_NO, jobDetail.actual_job_no)
            values.put(Columns.JOB_ASG_NO, jobDetail.job_asg_no)
            values.put(Columns.JOB_ACT_DATE, jobDetail.job_act_date)
            values.put(Columns.JOB_TYPE, jobDetail.job_type)
            values.put(Columns.JOB_REMARK, jobDetail.job_remark)
            values.put(Columns.JOB_REFERENCE, jobDetail.job_reference)
            values.put(Columns.JOB_DEPARTMENT, jobDetail.job_department)
            values.put(Columns.JOB_TRIP_DISTANCE, jobDetail.job_trip_distance)
            values.put(Columns.JOB_FUEL_PAID, jobDetail.job_fuel_paid)
            values.put(Columns.JOB_FUEL_AMT, jobDetail.job_fuel_amt)
            values.put(Columns.CUSTOMER_NAME, jobDetail.customer_name)
            // New jobs start undispatched: dispatch N, job_status lowercase active, and every send
            // or fuel status NONE. None of the WAITING queries pick them up until
            // updateJobDispatch runs.
            values.put(Columns.JOB_FUEL_STATUS, "NONE")
            // Stamps the job with the user name stored at insert time, which getJobFinish(context)
            // and getJobFuelError later filter on.
            values.put(Columns.JOB_USER, PreferencesManager(context).employeeUserName())
            values.put(Columns.DISPATCH, "N")
            values.put(Columns.DISPATCH_SEND_STATUS, "NONE")
            values.put(Columns.DISPATCH_FINISH_SEND_STATUS, "NONE")
            values.put(Columns.JOB_STATUS, "active")
            values.put(Columns.JOB_CANCEL_SEND_STATUS, "NONE")
            values.put(Columns.DRIVER_1, jobDetail.driver1)
            values.put(Columns.CUSTOMER_PHONE, jobDetail.customer_phone)
            values.put(Columns.VEHICLE_ID, jobDetail.vehicle_id)
            values.put(Columns.VEHICLE_LICENSE, jobDetail.vehicle_license)
            values.put(Columns.DRIVER_2, jobDetail.driver2)

            db.insert(Table.JOB, null, values)

            db.close()

            true
        } else {
            false
        }
    }

    /**
     * Each matching row overwrites job, so when several rows share this job_asg_no the last one
     * the cursor yields is returned; no match gives null.
     */
    fun getJob(job_asg_no: String): JobDetail? {
        var job: JobDetail? = null

        val db = this.readableDatabase

        val query = "SELECT  * FROM ${Table.JOB} WHERE ${Columns.JOB_ASG_NO} = ?"

        val cursor = db.rawQuery(query, arrayOf(job_asg_no))

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    job = ConvertData.to(cursor, JobDetail::class.java)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        db.close()

        return job
    }

    fun getJobFinish(context: Context): ArrayList<JobDetail> {
        val jobList = ArrayList<JobDetail>()

        val db = this.readableDatabase

        // Selects the current user's finished jobs. updateJobFinish sets INACTIVE, and only a
        // later updateJobFuelStatus with CLOSE_SUCCESS makes the row match. SQLite compares these
        // strings case-sensitively by default, so rows still holding lowercase active never match.
        val query = "SELECT * FROM ${Table.JOB} WHERE ${Columns.JOB_USER} = ? AND (${Columns.JOB_STATUS} ='INACTIVE' AND ${Columns.JOB_FUEL_STATUS} = 'CLOSE_SUCCESS')"

        val cursor = db.rawQuery(query, arrayOf("${PreferencesManager(context).employeeUserName()}"))

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    jobList.add(ConvertData.to(cursor, JobDetail::class.java))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        db.close()

        return jobList
    }

    fun getJobFuelError(context: Context): ArrayList<JobDetail> {
        val jobList = ArrayList<JobDetail>()

        val db = this.readableDatabase

        // Lists the current user's jobs whose fuel status is CLOSE_FAIL or SEND_FAIL, whatever
        // their dispatch state.
        val query = "SELECT * FROM ${Table.JOB} WHERE ${Columns.JOB_USER} = ? AND (${Columns.JOB_FUEL_STATUS} IN('CLOSE_FAIL','SEND_FAIL'))"

        val cursor = db.rawQuery(query, arrayOf("${PreferencesManager(context).employeeUserName()}"))

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    jobList.add(ConvertData.to(cursor, JobDetail::class.java))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        db.close()

        return jobList
    }

    /**
     * Uses the same last-row-wins loop as getJob(job_asg_no). Rows added through insertJob are
     * unique per job_no, so a match among them yields that single row.
     */
    fun getJobByJobNo(job_no: String): JobDetail? {
        var job: JobDetail? = null

        val db = this.readableDatabase

        val query = "SELECT  * FROM ${Table.JOB} WHERE ${Columns.JOB_NO} = ?"

        val cursor = db.rawQuery(query, arrayOf(job_no))

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    job = ConvertData.to(cursor, JobDetail::class.java)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        db.close()

        return job
    }

    fun getJob(): ArrayList<JobDetail> {
        val jobList = ArrayList<JobDetail>()

        val db = this.readableDatabase

        // Across all users, hides only jobs that are both finished (E) and fuel CLOSE_SUCCESS. For
        // example, dispatch Y is listed, E with CLOSING is listed, and E with CLOSE_SUCCESS is
        // hidden. A NULL dispatch makes both branches NULL and the row is left out, but insertJob
        // always sets dispatch.
        val query = "SELECT  * FROM ${Table.JOB} WHERE ${Columns.DISPATCH} != 'E' OR (${Columns.DISPATCH} == 'E' AND ${Columns.JOB_FUEL_STATUS} != 'CLOSE_SUCCESS')"

        val cursor = db.rawQuery(query, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    jobList.add(ConvertData.to(cursor, JobDetail::class.java))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        db.close()

        return jobList
    }

    fun getJobFuelWaiting(): ArrayList<JobDetail> {
        val jobList = ArrayList<JobDetail>()

        val db = this.readableDatabase

        // Returns rows of all users whose dispatch report is still waiting, as set by either
        // updateJobDispatch, or whose fuel close failed. Names here are literal rather than taken
        // from Table and Columns.
        val query = "SELECT * FROM job WHERE dispatch_send_status = 'WAITING' OR job_fuel_status ='CLOSE_FAIL'"

        val cursor = db.rawQuery(query, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    jobList.add(ConvertData.to(cursor, JobDetail::class.java))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        db.close()

        return jobList
    }

    fun getJobFinish(): ArrayList<JobDetail> {
        val jobList = ArrayList<JobDetail>()

        val db = this.readableDatabase

        // Unlike the overload taking a context, this one ignores the user and selects rows that
        // updateJobFinish marked with a waiting finish report.
        val query = "SELECT * FROM job WHERE dispatch_finish_send_status = 'WAITING'"

        val cursor = db.rawQuery(query, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    jobList.add(ConvertData.to(cursor, JobDetail::class.java))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        db.close()

        return jobList
    }

    /**
     * Bulk variant that also sets job_status to active. It writes no dispatch_date, unlike the
     * per-job overload.
     */
    fun updateJobDispatch() {
        val db = this.writableDatabase

        val values = ContentValues()

        values.put(Columns.JOB_STATUS, "active")
        values.put(Columns.DISPATCH, "Y")
        values.put(Columns.DISPATCH_SEND_STATUS, "WAITING")
        values.put(Columns.JOB_FUEL_STATUS, "WAITING")

        // Only jobs not yet dispatched (N) move to Y; started and finished jobs keep their state.
        db.update(Table.JOB, values, Columns.DISPATCH + " = ?", arrayOf("N"))

        db.close()
    }

    /**
     * Matches by id whatever the row's current dispatch state, so calling it on a finished job
     * sets dispatch back to Y. job_status is left unchanged.
     */
    fun updateJobDispatch(jobDetail: JobDetail) {
        val db = this.writableDatabase

        val values = ContentValues()

        values.put(Columns.DISPATCH, "Y")
        values.put(Columns.DISPATCH_DATE, jobDetail.dispatch_date)
        values.put(Columns.DISPATCH_SEND_STATUS, "WAITING")
        values.put(Columns.JOB_FUEL_STATUS, "WAITING")

        db.update(Table.JOB, values, "${Columns.JOB_ID} = ?", arrayOf(jobDetail.id))

        db.close()
    }

    /**
     * Moves the job with this id to dispatch E, INACTIVE and fuel CLOSING, and queues its finish
     * report. getJob() keeps listing it until its fuel status becomes CLOSE_SUCCESS.
     */
    fun updateJobFinish(jobDetail: JobDetail) {
        val db = this.writableDatabase

        val values = ContentValues()

        values.put(Columns.DISPATCH, "E")
        values.put(Columns.DISPATCH_FINISH_DATE, jobDetail.dispatch_finish_date)
        values.put(Columns.JOB_STATUS, "INACTIVE")
        values.put(Columns.JOB_FUEL_STATUS, "CLOSING")
        values.put(Columns.DISPATCH_FINISH_SEND_STATUS, "WAITING")

        db.update(Table.JOB, values, "${Columns.JOB_ID} = ?", arrayOf(jobDetail.id))

        db.close()
    }

    /**
     * Copies four fields from jobDetail as they are, so the caller must fill all four. A null
     * field is written to its column as NULL.
     */
    fun updateJobFuelStatus(jobDetail: JobDetail) {
        val db = this.writableDatabase

        val values = ContentValues()

        values.put(Columns.JOB_FUEL_STATUS, jobDetail.job_fuel_status)
        values.put(Columns.JOB_FUEL_AMT, jobDetail.job_fuel_amt)
        values.put(Columns.DISPATCH_SEND_STATUS, jobDetail.dispatch_send_status)
        values.put(Columns.DISPATCH_FINISH_SEND_STATUS, jobDetail.dispatch_finish_send_status)

        db.update(Table.JOB, values, "${Columns.JOB_ID} = ?", arrayOf(jobDetail.id))

        db.close()
    }

    /**
     * True when any row, for any user, has this job number. insertJob relies on it to keep job_no
     * unique.
     */
    fun duplicateJob(job_no: String): Boolean {

        val db = this.writableDatabase

        val query = "SELECT  * FROM ${Table.JOB} WHERE ${Columns.JOB_NO} = ?"

        val cursor = db.rawQuery(query, arrayOf(job_no))

        val exists: Boolean

        if (cursor != null && cursor.moveToFirst()) {
            exists = true
        } else {
            exists = false
        }

        // close returns Unit, so this throws only when rawQuery returned null, after exists has
        // been decided.
        cursor?.close() ?: throw NullPointerException()

        db.close()

        return exists
    }


    /**
     * System.gc and runFinalization are requests the runtime may ignore, so this does not
     * guarantee that any memory is freed.
     */
    private fun systemGC() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
