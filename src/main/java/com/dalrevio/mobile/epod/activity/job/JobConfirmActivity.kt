/*
 * Shows a summary of one job passed in the "JOB" extra and, after the user confirms in a dialog,
 * sends the employee id and job number to the confirm API. On a success code it builds a JobDetail
 * from the job, saves it through JobData and returns ResultCode.CONFIRM to the caller. A failed
 * save, an error code or no response each show a dialog and keep the screen open. The progress
 * dialog opened before the call is dismissed on every branch before anything else is shown.
 */
package com.dalrevio.mobile.epod.activity.job

import android.os.Bundle

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse
import com.dalrevio.mobile.epod.constance.ResultCode
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.job.JobData
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.job.JobDetail
import com.dalrevio.mobile.epod.model.request.ConfirmJob

import service.library.app.Dialog
import service.library.app.DialogCreate
import service.library.app.widget.ButtonCustom
import service.library.app.widget.HeaderToolbarLayout
import service.library.app.widget.TextViewCustom

class JobConfirmActivity : BaseActivity() {

    /**
     * Set from the intent in initializeObject and read by initializeView and callConfirmJob, so it
     * must be set before either of them runs.
     */
    lateinit var job: GetJobResponse.Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_confirm)
    }

    override fun initializeObject() {
        super.initializeObject()
        // The cast throws if the extra is missing or is not a GetJobResponse.Job.
        job = intent.getSerializableExtra("JOB") as GetJobResponse.Job
    }

    override fun initializeView() {
        super.initializeView()

        findViewById<TextViewCustom>(R.id.textJobNo).text = job.jobNo
        findViewById<TextViewCustom>(R.id.textJobStartDate).text  = "\u2022  วันที่ : " + Utils.convertDate(job.jobDate)
        findViewById<TextViewCustom>(R.id.textFuel).text = "งานให้น้ำมัน"
        findViewById<TextViewCustom>(R.id.textVehicle).text = job.vehicleLicence
        findViewById<TextViewCustom>(R.id.textDriver1).text = job.driver1
        // An empty second driver is shown as "-".
        findViewById<TextViewCustom>(R.id.textDriver2).text = if (job.driver2.isEmpty()) "-" else job.driver2

        findViewById<HeaderToolbarLayout>(R.id.header).setOnHeaderClickListener(object : HeaderToolbarLayout.OnHeaderClickListener {
            override fun onHeaderLeftClick() {
                finish()
            }

            override fun onHeaderRightClick() {
                TODO("Not yet implemented")
            }
        })

        // The button only opens the dialog; nothing reaches the server unless the dialog's confirm
        // button is pressed, and the cancel handler is empty.
        findViewById<ButtonCustom>(R.id.confirm).setOnClickListener {
            Dialog(this).setDialogCancelable(false)
                .setMessage(resources.getString(R.string.text_confirm_job)  + " " + this.job.jobNo)
                .setConfirmButton(resources.getString(R.string.text_confirm_job2), object : Dialog.OnClickListener {
                    override fun onClick() {
                        callConfirmJob()
                    }

                })
                .setCancelButton(resources.getString(R.string.text_dialog_cancel), object : Dialog.OnClickListener {
                    override fun onClick() {

                    }
                }).showConfirmBlue()
        }
    }

    internal fun callConfirmJob() {
        val mContext = this

        val progress = DialogCreate.ProgressDialog(mContext)
        progress.show()

        EpodApiRepository.getInstance(mContext).callConfirmJob(ConfirmJob(PreferencesManager(mContext).employeeId(), job.jobNo)) { response ->

            if (response != null) {
                if (response.return_code == Status.SUCCESS) {
                    progress.dismiss()

                    val jobDetail = JobDetail(job)
                    // vehicle_id is given the employee id from preferences, the same value sent in
                    // the ConfirmJob request.
                    jobDetail.vehicle_id = PreferencesManager(this).employeeId()

                    // A false result from insertJob shows the error dialog and sets no result, so
                    // the caller does not get CONFIRM.
                    if (JobData(this).insertJob(this, jobDetail)) {
                        // Result CONFIRM tells the caller that the job was confirmed and stored.
                        this.setResult(ResultCode.CONFIRM)
                        finish()
                    } else {
                        Dialog(this)
                            .setMessage("ไม่สามารถรับงานได้ เนื่องจากงานนี้มีการรับงานแล้ว")
                            .setOKButtonTextColor(R.color.colorWhite)
                            .showError()
                    }

                } else {
                    progress.dismiss()
                    // For any code other than Status.SUCCESS, the server's return_description is
                    // shown as the message.
                    Dialog(this).setMessage(response.return_description)
                        .setOKButtonTextColor(R.color.colorWhite)
                        .showError()
                }
            } else {
                progress.dismiss()
                showDialogNotResponseFromServer(false)
            }
        }
    }

    /**
     * Every finish call in this class, including the one from the header's left button and the one
     * after a saved job, goes through finishAnim.
     */
    override fun finish() {
        finishAnim()
    }
}
