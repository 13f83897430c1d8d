/*
 * Holds the CREATE TABLE statement for the job table, built from the names in Table and Columns.
 * JobData runs it in onCreate for a new file, after onUpgrade drops the table, and in delete.
 */
package com.dalrevio.mobile.epod.database.job

object Command {
    /**
     * Produces one INTEGER autoincrement key and 28 TEXT columns, so fuel amounts and trip
     * distances are stored as text. getJobFuelWaiting and the no-argument getJobFinish spell table
     * and column names literally, so renaming a column here also needs those queries edited.
     */
    internal const val CREATE_TABLE_JOB = "CREATE TABLE ${Table.JOB} (" +
            "${Columns.JOB_ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
            "${Columns.JOB_NO} TEXT, " +
            "${Columns.ACTUAL_JOB_NO} TEXT, " +
            "${Columns.JOB_ASG_NO} TEXT, " +
            "${Columns.JOB_ACT_DATE} TEXT, " +
            "${Columns.JOB_TYPE} TEXT, " +
            "${Columns.JOB_REMARK} TEXT, " +
            "${Columns.DISPATCH} TEXT, " +
            "${Columns.JOB_DEPARTMENT} TEXT, " +
            "${Columns.JOB_FUEL_PAID} TEXT, " +
            "${Columns.JOB_FUEL_AMT} TEXT, " +
            "${Columns.DISPATCH_DATE} TEXT, " +
            "${Columns.JOB_USER} TEXT, " +
            "${Columns.JOB_FUEL_STATUS} TEXT, " +
            "${Columns.DISPATCH_SEND_STATUS} TEXT, " +
            "${Columns.JOB_REASON} TEXT, " +
            "${Columns.JOB_CANCEL_REC_NO} TEXT, " +
            "${Columns.JOB_STATUS} TEXT, " +
            "${Columns.DISPATCH_FINISH_DATE} TEXT, " +
            "${Columns.JOB_TRIP_DISTANCE} TEXT, " +
            "${Columns.DISPATCH_FINISH_SEND_STATUS} TEXT, " +
            "${Columns.JOB_CANCEL_SEND_STATUS} TEXT, " +
            "${Columns.JOB_REFERENCE} TEXT, " +
            "${Columns.DRIVER_1} TEXT, " +
            "${Columns.CUSTOMER_PHONE} TEXT, " +
            "${Columns.VEHICLE_ID} TEXT, " +
            "${Columns.VEHICLE_LICENSE} TEXT, " +
            "${Columns.DRIVER_2} TEXT, " +
            "${Columns.CUSTOMER_NAME} TEXT) "
}
