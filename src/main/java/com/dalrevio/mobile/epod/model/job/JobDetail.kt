/*
 * Builds a serializable job record from a GetJobResponse.Job: the init block copies the job
 * number, job date, vehicle licence and both drivers, and every other property keeps its
 * empty-string default until a caller assigns it.
 */
package com.dalrevio.mobile.epod.model.job

import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse

import java.io.Serializable

/**
 * The job parameter has no val or var, so it is not kept; only the copied strings travel when
 * serialized.
 */
class JobDetail(job:GetJobResponse.Job): Serializable {
    var id:String =""
    var job_no = ""
    var actual_job_no = ""
    var job_asg_no = ""
    var job_act_date = ""
    var job_type = ""
    var job_remark = ""
    var job_reference = ""
    var job_department = ""
    var job_trip_distance = ""
    var job_fuel_paid = ""
    var  job_fuel_amt = ""
    var  customer_name = ""
    var  customer_phone = ""
    var  job_box_amount = ""
    var  dispatch = ""
    var  dispatch_date = ""
    var  job_user = ""
    var  job_fuel_status = ""
    var  dispatch_send_status = ""
    var  job_reason = ""
    var  job_cancel_rec_no = ""
    var  job_status = ""
    var  dispatch_finish_date = ""
    var  dispatch_finish_send_status = ""
    var  job_cancel_send_status = ""
    var  req_no = ""
    var  vehicle_id = ""
    var vehicle_license = ""
    var driver2 = ""
    var driver1 = ""

    init {
        job_no = job.jobNo
        // The response's job date goes into job_act_date.
        job_act_date = job.jobDate
        vehicle_license = job.vehicleLicence
        driver1 = job.driver1
        driver2 = job.driver2

    }
}
