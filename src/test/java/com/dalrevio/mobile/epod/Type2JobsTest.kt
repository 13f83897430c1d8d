/*
 * Exercises a type-2 driver's jobs on HomeActivity. The server's open jobs are confirmed through
 * JobConfirmActivity into the local JobData list, then dispatched and finished on
 * JobDetailActivity. Fuel sync runs through JobUpdate, and JobService raises the new-job
 * notification. Every activity built through open is kept in started, and stopActivities pauses
 * and stops each one after the test. Results that pass between activities on a device are handed
 * to home with receiveResult, and another employee's confirm goes through EpodApiRepository.
 */
package com.dalrevio.mobile.epod

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.dalrevio.mobile.epod.activity.LandingIntentActivity
import com.dalrevio.mobile.epod.activity.SplashActivity
import com.dalrevio.mobile.epod.activity.job.JobConfirmActivity
import com.dalrevio.mobile.epod.activity.job.JobDetailActivity
import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.api.resposnse.ReturnResponse
import com.dalrevio.mobile.epod.database.job.JobData
import com.dalrevio.mobile.epod.fragment.GetJobFragment
import com.dalrevio.mobile.epod.fragment.Home2Fragment
import com.dalrevio.mobile.epod.model.request.ConfirmJob
import com.dalrevio.mobile.epod.service.JobService
import com.dalrevio.mobile.epod.service.update.JobUpdate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Type-2 jobs (issue 11): server list, confirm, local list, dispatch, finish, sync, new-job alert. */
@RunWith(AppTestRunner::class)
class Type2JobsTest {

    /**
     * The two open jobs in the stub server's data, listed in this order.
     */
    private val job1 = "MV2026120001"
    private val job2 = "MV2026120002"
    private val started = ArrayList<ActivityController<out Activity>>()

    @Test
    fun serverListConfirmsJobsIntoTheLocalList() {
        val home = homeOfMvDriver()
        val list = recycler(home, "HOME")
        // For type 2 the HOME page is a Home2Fragment that lists the server's open jobs.
        Host.waitFor("the server's jobs") { rows(list) == listOf(job1, job2) }
        assertTrue(home.supportFragmentManager.findFragmentByTag("HOME") is Home2Fragment)
        confirmRow(home, list, 0)
        val local = recycler(home, "JOB")
        // A confirmed job appears in the local list on the JOB page.
        Host.waitFor("the local list") { rows(local) == listOf(job1) }
        // The drawer's scan item: the server's remaining job, then none.
        home.findViewById<View>(R.id.menuScan).performClick()
        val server = recycler(home, "SCAN_JOB")
        assertTrue(home.supportFragmentManager.findFragmentByTag("SCAN_JOB") is GetJobFragment)
        // The drawer's scan item opens a GetJobFragment, which now lists only job2.
        Host.waitFor("the remaining job") { rows(server) == listOf(job2) }
        confirmRow(home, server, 0)
        val both = recycler(home, "JOB")
        Host.waitFor("both jobs stored") { rows(both) == listOf(job1, job2) }
        home.findViewById<View>(R.id.menuScan).performClick()
        val none = recycler(home, "SCAN_JOB").parent as View
        // With no open jobs left, the not-found view shows and the list is hidden.
        Host.waitFor("the not-found view") { none.findViewById<View>(R.id.notFoundView).visibility == View.VISIBLE }
        assertEquals(View.GONE, none.findViewById<View>(R.id.recyclerJob).visibility)
        // Both stored jobs carry as vehicle_id the id that was passed to loggedIn.
        assertEquals(listOf("E101", "E101"), JobData(home).getJob().map { it.vehicle_id })
    }

    @Test
    fun confirmRefusedShowsTheServersMessageAndBackReloadsTheList() {
        val home = homeOfMvDriver()
        home.findViewById<View>(R.id.menuScan).performClick()
        val list = recycler(home, "SCAN_JOB")
        Host.waitFor("the server's jobs") { rows(list) == listOf(job1, job2) }
        Host.tapRow(list, 0)
        val intent = Host.waitForStart(JobConfirmActivity::class.java)
        val confirm = open(JobConfirmActivity::class.java, intent).get()
        // The job is taken by another employee after this driver opened it and before they
        // confirm.
        otherEmployeeConfirms(job1)
        confirm.findViewById<View>(R.id.confirm).performClick()
        Host.button(R.id.buttonConfirm).performClick()
        Host.waitFor("the refusal") { Host.message() == "job $job1 is confirmed by another driver" }
        // After the refusal the confirm screen stays open and nothing is stored locally.
        assertFalse(confirm.isFinishing)
        assertTrue(JobData(home).getJob().isEmpty())
        // Back without a confirm: the open list is fetched again.
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null)
        Host.waitFor("the reloaded list") { rows(list) == listOf(job2) }
    }

    @Test
    fun localListDispatchesAndFinishesAJob() {
        val home = homeOfMvDriver()
        confirmBoth(home)
        val local = recycler(home, "JOB")
        Host.waitFor("the local list") { rows(local) == listOf(job1, job2) }
        assertEquals(listOf("•  น้ำมัน : งานให้น้ำมัน", "•  น้ำมัน : งานให้น้ำมัน"), texts(local, R.id.fuel))
        Host.tapRow(local, 1)
        val opened = Host.waitForStart(JobDetailActivity::class.java)
        val detail = open(JobDetailActivity::class.java, opened).get()
        assertEquals(job2, text(detail.window.decorView, R.id.textJobNo))
        // finish stays hidden until the job has been dispatched.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.finish).visibility)
        dispatch(detail)
        assertEquals("กำลังปฏิบัติงาน", text(detail.window.decorView, R.id.status))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.dispatch).visibility)
        assertTrue(JobData(home).getJobByJobNo(job2)!!.dispatch_date.isNotBlank())
        finish(detail)
        assertEquals("สิ้นสุดปฏิบัติงาน", text(detail.window.decorView, R.id.status))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.finish).visibility)
        val stored = JobData(home).getJobByJobNo(job2)!!
        // After finishing, the stored job reads dispatch E, fuel status CLOSING and finish send
        // status WAITING.
        assertEquals(listOf("E", "CLOSING", "WAITING"), listOf(stored.dispatch, stored.job_fuel_status, stored.dispatch_finish_send_status))
        assertTrue(stored.dispatch_finish_date.isNotBlank())
        shadowOf(home).receiveResult(opened, Activity.RESULT_CANCELED, null)
        Host.waitFor("the reloaded list") { texts(local, R.id.fuel).getOrNull(1) == "•  น้ำมัน : กำลังปิดน้ำมัน" }
        // job1 has not started, so its status line is hidden and reads "", while job2 shows the
        // finished status.
        assertEquals(listOf("", "•  สถานะ : สิ้นสุดปฏิบัติงาน"), texts(local, R.id.status))
        // A row that showed the finished job, reused for the job not started, shows no status.
        val holder = local.adapter!!.createViewHolder(local, 0)
        // Binding job2 and then job1 on the same holder checks that the status view is set back to
        // GONE.
        local.adapter!!.bindViewHolder(holder, 1)
        local.adapter!!.bindViewHolder(holder, 0)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.status).visibility)
        // Dispatching every job moves only those not started: the finished one stays finished.
        JobData(home).updateJobDispatch()
        // updateJobDispatch sets only the job not yet started to Y, and job2 keeps E.
        assertEquals(listOf("Y", "E"), listOf(job1, job2).map { JobData(home).getJobByJobNo(it)!!.dispatch })
    }

    @Test
    fun pagesLeftBeforeTheirAnswerLetTheNextOneShowIts() {
        val home = homeOfMvDriver()
        // The scan page is left and reopened before its answer arrives. The last page opened must
        // still show the list.
        Host.hurryThrough(home, R.id.menuScan, R.id.menuHome, R.id.menuScan)
        val list = recycler(home, "SCAN_JOB")
        Host.waitFor("the server's jobs") { rows(list) == listOf(job1, job2) }
    }

    @Test
    fun syncPaysFuelAndClosesFinishedJobs() {
        val home = homeOfMvDriver()
        confirmBoth(home)
        // job2 is dispatched and its activity destroyed, so only job1's detail stays on screen for
        // the dialogs.
        detail(job2).also { dispatch(it.get()) }.pause().stop().destroy()
        val detail = detail(job1).get()
        dispatch(detail)
        // JobService's tick for type 2: the fuel checks of both dispatched jobs.
        tick()
        Host.waitFor("the fuel dialog") { Host.message() == "จ่ายน้ำมันงาน $job1 เรียบร้อย" }
        // The fuel amounts paid come back from the server: 40 litres for job1 and 55 for job2.
        assertEquals("40 ลิตร", text(detail.window.decorView, R.id.textFuelAmount))
        Host.waitFor("both jobs paid") { JobData(home).getJob().all { it.job_fuel_status == "SEND_SUCCESS" } }
        assertEquals(listOf("40", "55"), JobData(home).getJob().map { it.job_fuel_amt })
        assertTrue(notifications().containsAll(listOf("จ่ายน้ำมันงาน $job1 เรียบร้อย", "จ่ายน้ำมันงาน $job2 เรียบร้อย")))
        Host.button(R.id.buttonOK).performClick()
        finish(detail)
        // A second tick sends the finish of job1, which removes it from the local list and leaves
        // only job2.
        tick()
        Host.waitFor("the finish closed") { Host.message() == "ปิดน้ำมันงาน $job1 เรียบร้อย" }
        assertEquals("ปิดน้ำมันเรียบร้อย", text(detail.window.decorView, R.id.textFuel))
        assertTrue(notifications().contains("ปิดน้ำมันงาน $job1 เรียบร้อย"))
        assertEquals(listOf(job2), JobData(home).getJob().map { it.job_no })
    }

    @Test
    fun newJobAlertReloadsTheListAndItsTapOpensTheScanPage() {
        val home = homeOfMvDriver()
        val list = recycler(home, "HOME")
        Host.waitFor("the server's jobs") { rows(list) == listOf(job1, job2) }
        otherEmployeeConfirms(job1)
        // The service is created directly. It is destroyed in finally so that its timer stops even
        // if the wait fails.
        val service = Robolectric.buildService(JobService::class.java).create()
        try {
            Host.waitFor("the alert") { notifications().contains("คุณมีงานใหม่ 1 งาน") }
        } finally {
            service.destroy()
        }
        assertTrue(Host.timerStopped(service.get()))
        Host.waitFor("the reloaded list") { rows(list) == listOf(job2) }
        val tap = shadowOf(alert("คุณมีงานใหม่ 1 งาน").contentIntent).savedIntent
        // The notification's text names the job still open.
        assertEquals("เลขที่ใบงาน $job2", alert("คุณมีงานใหม่ 1 งาน").extras.getString(Notification.EXTRA_TEXT))
        // The app running (the PIN passed): the tap opens the scan-job page.
        BaseActivity.isNewTask = false
        Robolectric.buildActivity(LandingIntentActivity::class.java, Intent(tap)).create()
        val scan = recycler(home, "SCAN_JOB")
        Host.waitFor("the scan-job page") { rows(scan) == listOf(job2) }
        // The app not running: the tap starts it.
        BaseActivity.isNewTask = true
        // With isNewTask true the tap starts the app from SplashActivity.
        Robolectric.buildActivity(LandingIntentActivity::class.java, Intent(tap)).create()
        Host.waitForStart(SplashActivity::class.java)
    }

    /** The type-2 driver mv001 logged in (the preferences LoginActivity saves), on the home screen. */
    private fun homeOfMvDriver(): HomeActivity {
        Host.grantPermissions()
        Host.loggedIn("mv001", "E101", 2)
        return open(HomeActivity::class.java, null).get()
    }

    /** Confirms both jobs from the home page's server list. */
    private fun confirmBoth(home: HomeActivity) {
        // Each round returns to home, whose list shows the next unconfirmed job first, and then
        // confirms row 0.
        for (job in listOf(job1, job2)) {
            home.findViewById<View>(R.id.menuHome).performClick()
            val list = recycler(home, "HOME")
            Host.waitFor("job $job listed") { rows(list).firstOrNull() == job }
            confirmRow(home, list, 0)
            Host.waitFor("the local list") { home.supportFragmentManager.findFragmentByTag("JOB")?.view != null }
        }
    }

    /** Taps a server job, confirms it on JobConfirmActivity and hands its result to home. */
    private fun confirmRow(home: HomeActivity, list: RecyclerView, position: Int) {
        Host.tapRow(list, position)
        val intent = Host.waitForStart(JobConfirmActivity::class.java)
        val confirm = open(JobConfirmActivity::class.java, intent).get()
        // The confirm screen shows the job number of the row that was tapped.
        assertEquals(rows(list)[position], text(confirm.window.decorView, R.id.textJobNo))
        confirm.findViewById<View>(R.id.confirm).performClick()
        Host.button(R.id.buttonConfirm).performClick()
        Host.waitFor("the confirm") { confirm.isFinishing }
        // A confirmed job ends JobConfirmActivity with result code 2002, which is then handed to
        // home for the same intent.
        assertEquals(2002, shadowOf(confirm).resultCode)
        shadowOf(home).receiveResult(intent, 2002, null)
    }

    private fun detail(jobNo: String) = open(JobDetailActivity::class.java,
        Intent(Host.app, JobDetailActivity::class.java).putExtra("JOB", JobData(Host.app).getJobByJobNo(jobNo)))

    private fun <T : Activity> open(type: Class<T>, intent: Intent?) = Robolectric.buildActivity(type, intent).setup().also { started.add(it) }

    /** The activities' receivers stay in the process-wide LocalBroadcastManager unless they stop. */
    @After
    fun stopActivities() = started.forEach { runCatching { it.pause().stop() } }

    private fun dispatch(detail: JobDetailActivity) = confirmThenOk(detail, R.id.dispatch)

    private fun finish(detail: JobDetailActivity) = confirmThenOk(detail, R.id.finish)

    private fun confirmThenOk(detail: JobDetailActivity, id: Int) {
        detail.findViewById<View>(id).performClick()
        Host.button(R.id.buttonConfirm).performClick()
        Host.button(R.id.buttonOK).performClick()
        // Each action asks for confirmation and then shows an OK dialog; both are tapped before
        // returning.
        Host.waitFor { true }
    }

    /** What JobService's timer runs for type 2: JobUpdate on its own thread. */
    private fun tick() = Thread { JobUpdate(Host.app).start() }.start()

    /** Another employee's device confirms the job on the server. */
    private fun otherEmployeeConfirms(jobNo: String) {
        var answer: ReturnResponse? = null
        EpodApiRepository.getInstance(Host.app).callConfirmJob(ConfirmJob("E001", jobNo)) { answer = it }
        // The callback sets answer, and return_code 1 marks the server's acceptance.
        Host.waitFor("the other confirm") { answer?.return_code == 1 }
    }

    private fun notificationManager() = shadowOf(Host.app.getSystemService(NotificationManager::class.java))

    /**
     * The notifications' titles, in the shadow's order.
     */
    private fun notifications() = notificationManager().allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    /**
     * first throws if no notification has this title.
     */
    private fun alert(title: String) = notificationManager().allNotifications.first { it.extras.getString(Notification.EXTRA_TITLE) == title }

    private fun recycler(home: HomeActivity, tag: String): RecyclerView {
        Host.waitFor("page $tag") { home.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        // Both pages keep their list under the id recyclerJob.
        return home.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById(R.id.recyclerJob)
    }

    /**
     * A hidden list reads as no rows, so a not-found state gives an empty list.
     */
    private fun rows(list: RecyclerView) = if (list.visibility != View.VISIBLE) emptyList() else texts(list, R.id.jobNo)

    /**
     * A hidden TextView reads as "", so rows line up with their positions.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id) }
        .map { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
