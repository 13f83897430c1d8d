/*
 * Shows one job passed in through the launching intent and lets the user start or end work on it.
 * The job is read once into a field, and bind writes its number, date, fuel status, vehicle,
 * drivers and dispatch state into the views, choosing which action button to show. Starting or
 * ending work stamps a time on the in-memory job, saves it through JobData, then reloads the
 * stored job by job number and binds again. A fuel notification for the same job number reloads
 * and rebinds in the same way, with a message for some statuses.
 */
package com.dalrevio.mobile.epod.activity.job

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.database.job.JobData
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.job.JobDetail

import service.library.app.Dialog
import service.library.app.widget.ButtonCustom
import service.library.app.widget.HeaderToolbarLayout
import service.library.app.widget.TextViewCustom

class JobDetailActivity:BaseActivity()
{
    /**
     * Held for the whole screen and replaced whenever a fresh copy is read back by job number;
     * every view is drawn from it.
     */
    private lateinit var job: JobDetail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_detail)
    }


    override fun initializeObject() {
        super.initializeObject()

        // The launching intent must carry a JobDetail under the key "JOB", or this cast throws;
        // bind reads this field, so it must be set before bind runs.
        job = intent.getSerializableExtra("JOB") as JobDetail
    }

    override fun initializeView() {
        super.initializeView()

        // The left header action closes the screen through the overridden finish.
        findViewById<HeaderToolbarLayout>(R.id.header).setOnHeaderClickListener(object : HeaderToolbarLayout.OnHeaderClickListener
        {
            override fun onHeaderLeftClick() {
                this@JobDetailActivity.finish()
            }
            override fun onHeaderRightClick() {
                TODO("Not yet implemented")
            }
        })

        // The dialog cannot be dismissed by tapping outside, so jobDispatch runs only from the
        // confirm button, and cancel does nothing.
        findViewById<ButtonCustom>(R.id.dispatch).setOnClickListener {
            Dialog(this)
                    .setDialogCancelable(false)
                    .setMessage("คุณต้องการเริ่มปฏิบัติงาน ${job.job_no}")
                    .setConfirmButton(resources.getString(R.string.text_dialog_confirm)) {
                        jobDispatch()
                    }
                    .setCancelButton(resources.getString(R.string.text_dialog_cancel)) {}
                    .showConfirmBlue()
        }

        // Same confirmation flow as dispatch, but shown in the red style and leading to jobFinish.
        findViewById<ButtonCustom>(R.id.finish).setOnClickListener {
            Dialog(this)
                    .setDialogCancelable(false)
                    .setMessage("คุณต้องการสิ้นสุดปฏิบัติงาน ${job.job_no}")
                    .setConfirmButton(resources.getString(R.string.text_dialog_confirm)) {
                        jobFinish()
                    }
                    .setCancelButton(resources.getString(R.string.text_dialog_cancel)) {}
                    .showConfirmRed()
        }

        bind()
    }

    /**
     * Fills the views from job and runs again on the same views after each reload, so each branch
     * sets what it needs rather than relying on a fresh layout.
     */
    private fun bind()
    {
        findViewById<TextViewCustom>(R.id.textJobNo).text = job.job_no
        findViewById<TextViewCustom>(R.id.textJobStartDate).text = "•  วันที่ : ${Utils.convertDate(job.job_act_date)}"

        // The fuel amount row is made visible only for CLOSING, CLOSE_FAIL, CLOSE_SUCCESS and
        // SEND_SUCCESS, each showing job_fuel_amt with a litre suffix; NONE and WAITING do not
        // touch that row, and any status not listed takes the else text.
        when(job.job_fuel_status)
        {
            "NONE" -> findViewById<TextViewCustom>(R.id.textFuel).text = "งานให้น้ำมัน"
            "WAITING" -> {
                findViewById<TextViewCustom>(R.id.textFuel).text = "รอหน่วยงานจ่ายน้ำมัน"
                findViewById<TextViewCustom>(R.id.textFuel).setTextColor(resources.getColor(R.color.colorOrangeUnSelect)) }
            "CLOSING" -> {
                findViewById<LinearLayout>(R.id.layoutFuelAmount).visibility = View.VISIBLE
                findViewById<TextViewCustom>(R.id.textFuelAmount).text = "${job.job_fuel_amt} ลิตร"
                findViewById<TextViewCustom>(R.id.textFuel).text = "กำลังปิดน้ำมัน"
                findViewById<TextViewCustom>(R.id.textFuel).setTextColor(resources.getColor(R.color.colorOrangeUnSelect)) }
            "CLOSE_FAIL" -> {
                findViewById<LinearLayout>(R.id.layoutFuelAmount).visibility = View.VISIBLE
                findViewById<TextViewCustom>(R.id.textFuelAmount).text = "${job.job_fuel_amt} ลิตร"
                findViewById<TextViewCustom>(R.id.textFuel).text = "ปิดน้ำมันไม่สำเร็จ ติดต่อหน่วยงาน"
                findViewById<TextViewCustom>(R.id.textFuel).setTextColor(resources.getColor(R.color.colorRedUnSelect)) }
            "CLOSE_SUCCESS" -> {
                findViewById<LinearLayout>(R.id.layoutFuelAmount).visibility = View.VISIBLE
                findViewById<TextViewCustom>(R.id.textFuelAmount).text = "${job.job_fuel_amt} ลิตร"
                findViewById<TextViewCustom>(R.id.textFuel).text = "ปิดน้ำมันเรียบร้อย"
                findViewById<TextViewCustom>(R.id.textFuel).setTextColor(resources.getColor(R.color.colorGreenUnSelect)) }
            "SEND_SUCCESS" -> {
                findViewById<LinearLayout>(R.id.layoutFuelAmount).visibility = View.VISIBLE
                findViewById<TextViewCustom>(R.id.textFuelAmount).text = "${job.job_fuel_amt} ลิตร"
                findViewById<TextViewCustom>(R.id.textFuel).text = "จ่ายน้ำมันเรียบร้อย"
                findViewById<TextViewCustom>(R.id.textFuel).setTextColor(resources.getColor(R.color.colorGreenUnSelect)) }
            else -> {
                findViewById<TextViewCustom>(R.id.textFuel).text = "ไม่ให้น้ำมัน"
            }
        }
        findViewById<TextViewCustom>(R.id.textVehicle).text = job.vehicle_license
        findViewById<TextViewCustom>(R.id.textDriver1).text = job.driver1
        // An empty second driver is shown as a dash.
        findViewById<TextViewCustom>(R.id.textDriver2).text = if(job.driver2.isEmpty()) "-" else job.driver2

        // Both buttons are hidden first so a rebind after a state change cannot leave the old
        // button showing; for example, after the job moves from "N" to "Y", dispatch is hidden
        // here and only finish comes back. Any value other than N, Y or E leaves both hidden and
        // the status label untouched.
        findViewById<ButtonCustom>(R.id.finish).visibility = View.GONE
        findViewById<ButtonCustom>(R.id.dispatch).visibility = View.GONE

        when(job.dispatch)
        {
            "N" -> {
                findViewById<ButtonCustom>(R.id.dispatch).visibility = View.VISIBLE
            }
            "Y" -> {
                findViewById<ButtonCustom>(R.id.finish).visibility = View.VISIBLE
                findViewById<TextViewCustom>(R.id.status).text = "กำลังปฏิบัติงาน"

                findViewById<TextViewCustom>(R.id.status).setBackgroundColor(resources.getColor(R.color.colorGreenUnSelect))
                findViewById<TextViewCustom>(R.id.status).visibility = View.VISIBLE
            }
            "E" -> {
                findViewById<TextViewCustom>(R.id.status).text = "สิ้นสุดปฏิบัติงาน"
                findViewById<TextViewCustom>(R.id.status).setBackgroundColor(resources.getColor(R.color.colorRedUnSelect))
                findViewById<TextViewCustom>(R.id.status).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stamps dispatch_date with Utils.getSendDatetime on the current object and saves it. In the
     * showSuccess callback it reloads the stored job so the screen shows what JobData returns; if
     * the lookup finds nothing, the old object stays bound.
     */
    fun jobDispatch()
    {
        val database = JobData(this)

        job.dispatch_date = Utils.getSendDatetime()
        database.updateJobDispatch(job)

        showSuccess("เริ่มปฏิบัติงานเรียบร้อย") {

            val newJob = database.getJobByJobNo(job.job_no)
            if(newJob != null)
            {
                job = newJob

                bind()
            }
        }
    }

    /**
     * Mirrors jobDispatch for the end of work: it stamps dispatch_finish_date and saves through
     * updateJobFinish, then reloads and rebinds in the same way.
     */
    fun jobFinish()
    {
        val database = JobData(this)

        job.dispatch_finish_date = Utils.getSendDatetime()
        database.updateJobFinish(job)

        showSuccess("สิ้นสุดปฏิบัติงานเรียบร้อย") {

            val newJob = database.getJobByJobNo(job.job_no)
            if(newJob != null)
            {
                job = newJob

                bind()
            }
        }
    }

    override fun onNotificationFuel(jobNo: String) {
        super.onNotificationFuel(jobNo)

        // After the base handling, notifications for other job numbers are ignored here.
        if(job.job_no == jobNo)
        {
            // This local job shadows the field, so the assignment below needs this.job.
            val job = JobData(this).getJobByJobNo(jobNo)

            if(job != null)
            {
                this.job = job

                // Only three fuel statuses raise a message; any other status just rebinds without
                // one.
                when(job.job_fuel_status)
                {
                    "CLOSE_FAIL" -> showError("ปิดน้ำมันงาน ${job.job_no} ไม่สำเร็จ กรุณาติดต่อหน่วยงาน")
                    "SEND_SUCCESS" -> showSuccess("จ่ายน้ำมันงาน ${job.job_no} เรียบร้อย")
                    "CLOSE_SUCCESS" -> showSuccess("ปิดน้ำมันงาน ${job.job_no} เรียบร้อย")
                }

                this.bind()
            }
        }
    }

    /**
     * Replaces the default finish, so the header back action and any other finish call go through
     * finishAnim.
     */
    override fun finish() {
        finishAnim()
    }
}
