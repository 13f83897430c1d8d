/*
 * Sends pending job-level fuel checks and job-finish reports to the server and applies the answers
 * to local job records. start first queries fuel status for each job waiting on fuel, then sends a
 * finish request for each finished job. Each request is made in a loop with its own callback, and
 * none is chained to another. When a response confirms a change, the JobDetail is changed in place
 * and saved through JobData. The change is then announced with a local NOTIFICATION broadcast
 * carrying the job number and shown as a system notification.
 */
package com.dalrevio.mobile.epod.service.update

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.api.request.JobFinish
import com.dalrevio.mobile.epod.api.resposnse.JobFinishResponse
import com.dalrevio.mobile.epod.api.resposnse.JobFuelResponse
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.job.JobData
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.job.JobDetail

class JobUpdate(val context: Context) {

    fun start() {
        loadFuelWaiting()
        loadJobFinish()
    }

    private fun loadFuelWaiting() {
        val jobs: ArrayList<JobDetail> = JobData(context).getJobFuelWaiting()
        for (job in jobs) {
            // Jobs whose dispatch_send_status is WAITING are checked for fuel being issued; any
            // other status is checked for fuel being closed.
            if (job.dispatch_send_status == "WAITING") {
                callGetFuelOpen(job)
            } else {
                callGetFuelClose(job)
            }
        }

    }

    private fun loadJobFinish() {
        val jobs: ArrayList<JobDetail> = JobData(context).getJobFinish()
        for (job in jobs) {
            callJobFinish(job)
        }
    }

    private fun callGetFuelOpen(jobDetail: JobDetail) {
        val apiService = EpodApiRepository.getInstance(context)
        apiService.callGetFuel(
            jobDetail.job_no
        ) { response: JobFuelResponse? ->
            if (response != null && response.return_code == Status.SUCCESS) {
                // fuelStatus 1 is the only answer acted on here. Any other value, a null response
                // or a non-success code leaves the job unchanged.
                if (response.fuelStatus == "1") {
                    jobDetail.job_fuel_status = "SEND_SUCCESS"
                    jobDetail.dispatch_send_status = "SEND_SUCCESS"
                    // The fields are set on jobDetail first, because updateJobFuelStatus writes
                    // the changed object.
                    jobDetail.job_fuel_amt = response.fuelAmount
                    JobData(context).updateJobFuelStatus(jobDetail)
                    val i = Intent("NOTIFICATION")
                    i.putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_FUEL")
                    i.putExtra("JOB", jobDetail.job_no)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i)
                    Utils.createNotification(
                        context,
                        Intent(Intent.ACTION_VIEW, Uri.parse("epod://notification/JOB"))
                            .putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_FUEL"),
                        "จ่ายน้ำมันงาน ${jobDetail.job_no} เรียบร้อย",
                        "จำนวนน้ำมัน ${response.fuelAmount} ลิตร"
                    )
                }
            }
        }
    }

    private fun callGetFuelClose(jobDetail: JobDetail) {
        val apiService = EpodApiRepository.getInstance(context)
        apiService.callGetFuel(
            jobDetail.job_no
        ) { response: JobFuelResponse? ->
            if (response != null && response.return_code == Status.SUCCESS) {
                // The close check acts only on fuelStatus 2. Unlike the open check, it records no
                // fuel amount and sets dispatch_finish_send_status instead of
                // dispatch_send_status.
                if (response.fuelStatus == "2") {
                    jobDetail.job_fuel_status = "CLOSE_SUCCESS"
                    jobDetail.dispatch_finish_send_status = "SEND_SUCCESS"
                    JobData(context).updateJobFuelStatus(jobDetail)
                    val i = Intent("NOTIFICATION")
                    i.putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_FUEL")
                    i.putExtra("JOB", jobDetail.job_no)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i)
                    Utils.createNotification(
                        context,
                        Intent(Intent.ACTION_VIEW, Uri.parse("epod://notification/JOB"))
                            .putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_FUEL"),
                        "ปิดน้ำมันงาน ${jobDetail.job_no} เรียบร้อย",
                        ""
                    )
                }
            }
        }
    }

    private fun callJobFinish(jobDetail: JobDetail) {
        val apiService = EpodApiRepository.getInstance(context)
        apiService.callJobFinish(
            JobFinish(
                jobDetail.job_user,
                jobDetail.job_no,
                jobDetail.dispatch_finish_date,
                jobDetail.vehicle_id
            )
        ) { response: JobFinishResponse? ->
            if (response != null && response.return_code == Status.SUCCESS) {
                // isClose chooses the outcome: CLOSE_SUCCESS or CLOSE_FAIL, each with its own
                // notification text.
                if (response.isClose) {
                    jobDetail.job_fuel_status = "CLOSE_SUCCESS"
                    Utils.createNotification(
                        context,
                        Intent(Intent.ACTION_VIEW, Uri.parse("epod://notification/JOB"))
                            .putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_FUEL"),
                        "ปิดน้ำมันงาน ${jobDetail.job_no} เรียบร้อย",
                        ""
                    )
                } else {
                    jobDetail.job_fuel_status = "CLOSE_FAIL"
                    Utils.createNotification(
                        context,
                        Intent(Intent.ACTION_VIEW, Uri.parse("epod://notification/JOB"))
                            .putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_FUEL"),
                        "ปิดน้ำมันงาน ${jobDetail.job_no} ไม่สำเร็จ",
                        "กรุณาติดต่อหน่วยงาน"
                    )
                }
                // Either outcome counts the finish report as sent, so the job is saved with
                // SEND_SUCCESS and broadcast in both cases.
                jobDetail.dispatch_finish_send_status = "SEND_SUCCESS"
                JobData(context).updateJobFuelStatus(jobDetail)
                val i = Intent("NOTIFICATION")
                i.putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_FUEL")
                i.putExtra("JOB", jobDetail.job_no)
                LocalBroadcastManager.getInstance(context).sendBroadcast(i)
            }
        }
    }
}
