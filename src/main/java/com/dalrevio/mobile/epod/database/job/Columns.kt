/*
 * Names the columns of the job table, used by Command to build its CREATE statement and by JobData
 * for ContentValues keys and filters. Several columns carry status text handled by JobData.
 * Dispatch moves through N, Y and E, and job_status holds active or INACTIVE. The fuel and
 * send-status columns hold or are compared against words such as NONE, WAITING, CLOSING and
 * CLOSE_SUCCESS.
 */
package com.dalrevio.mobile.epod.database.job

object Columns {
    /**
     * Maps to the autoincrement key id, which the JobData update methods use to match rows.
     */
    const val JOB_ID: String = "id"

    const val JOB_NO: String = "job_no"

    const val ACTUAL_JOB_NO: String = "actual_job_no"

    const val JOB_ASG_NO: String = "job_asg_no"

    const val JOB_ACT_DATE: String = "job_act_date"

    const val JOB_TYPE: String = "job_type"

    const val JOB_REMARK: String = "job_remark"

    const val DISPATCH: String = "dispatch"

    const val JOB_DEPARTMENT: String = "job_department"

    const val JOB_FUEL_PAID: String = "job_fuel_paid"

    const val JOB_FUEL_AMT: String = "job_fuel_amt"

    const val DISPATCH_DATE: String = "dispatch_date"

    /**
     * Holds the employee user name taken from PreferencesManager at insert time, and the per-user
     * queries in JobData filter on it.
     */
    const val JOB_USER: String = "job_user"

    const val JOB_FUEL_STATUS: String = "job_fuel_status"

    const val DISPATCH_SEND_STATUS: String = "dispatch_send_status"

    const val JOB_REASON: String = "job_reason"

    const val JOB_CANCEL_REC_NO: String = "job_cancel_rec_no"

    const val JOB_STATUS: String = "job_status"

    const val DISPATCH_FINISH_DATE: String = "dispatch_finish_date"

    const val JOB_TRIP_DISTANCE: String = "job_trip_distance"

    const val DISPATCH_FINISH_SEND_STATUS: String = "dispatch_finish_send_status"

    const val JOB_CANCEL_SEND_STATUS: String = "job_cancel_send_status"

    const val JOB_REFERENCE: String = "job_reference"

    const val DRIVER_1: String = "driver1"

    const val CUSTOMER_PHONE: String = "customer_phone"

    const val VEHICLE_ID: String = "vehicle_id"

    const val VEHICLE_LICENSE: String = "vehicle_license"

    const val DRIVER_2: String = "driver2"

    const val CUSTOMER_NAME: String = "customer_name"

}
