/*
 * Callback contract for home-screen events: opening a job from either job type, a successful job
 * scan, or a bill.
 */
package com.dalrevio.mobile.epod.listener

import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.job.JobDetail

interface OnHomeListener {
    fun onJobDetail(job: GetJobResponse.Job)
    fun onJobDetail(job: JobDetail)
    fun onScanJobSuccess()
    fun onBillDetail(bill: Bill)
}
