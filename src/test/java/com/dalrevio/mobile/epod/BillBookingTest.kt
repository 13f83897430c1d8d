/*
 * Drives the bill-booking flow under AppTestRunner. push() hands FirebaseMessageService a data
 * message naming bills of one job. The tests then read the bill numbers shown in the HOME or
 * BILL_BOOKING list, open rows into BillBookingDetailActivity, and check BookingData, BillData and
 * the posted notifications. Robolectric records started activities without launching them, so each
 * one is caught with Host.waitForStart and built from its intent. The detail's intent is kept in
 * opened so its result can be handed back to home with receiveResult, and every activity built
 * through open() is stopped after the test.
 */
package com.dalrevio.mobile.epod

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.activity.BillBookingDetailActivity
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.dalrevio.mobile.epod.activity.LandingIntentActivity
import com.dalrevio.mobile.epod.activity.SplashActivity
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.database.booking.BookingData
import com.dalrevio.mobile.epod.fragment.BillBookingFragment
import com.dalrevio.mobile.epod.service.FirebaseMessageService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Bill bookings (issue 10): the push, the lists, accept and reject, the notification tap. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen: the home list lies below the counters
class BillBookingTest {

    /**
     * The job every push names; the detail, the notification text and the stored rows are all
     * checked against it.
     */
    private val job = "JOB2026120007"
    /**
     * Controllers of the activities built by open(), stopped by stopActivities after each test.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    @Test
    fun pushStoresNewBookingsOnceNotifiesAndReloadsTheHomeList() {
        val home = homeOfDriver()
        val list = recycler(home, "HOME")
        push("BK001")
        Host.waitFor("the reloaded home list") { rows(list) == listOf("BK001") }
        // BK001 again with BK002: only BK002 is new.
        push("BK001", "BK002")
        Host.waitFor("the list reloaded again") { rows(list) == listOf("BK001", "BK002") }
        // The counter shows the two bookings now stored, not the three bills pushed, so the
        // repeated BK001 was not stored twice.
        assertEquals("2", text(home.window.decorView, R.id.textAmountBillBooking))
        // Both rows keep the push's notification_code and job_no.
        assertEquals(listOf("N1" to job, "N1" to job), BookingData(home).getJobBillBooking().map { it.notification_code to it.job_no })
        // One notification per push bringing new bookings: two pushes here, and a single one in
        // the notification-tap test below.
        assertEquals(List(2) { "งาน $job มีบิลจองใหม่" }, notifications().map { it.extras.getString(Notification.EXTRA_TEXT) })
    }

    @Test
    fun bookingsPageReloadsOnAPushAndOpensATappedBill() {
        val home = homeOfDriver()
        home.findViewById<View>(R.id.menuBillBooking).performClick()
        val list = recycler(home, "BILL_BOOKING")
        // Nothing is stored before the first push, so the page starts empty.
        assertEquals(emptyList<String>(), rows(list))
        push("BK001", "BK002")
        Host.waitFor("the reloaded bookings page") { rows(list) == listOf("BK001", "BK002") }
        // Row 1 is BK002, the second bill in the push.
        val detail = openRow(list, 1)
        // The push gave BK002 one load and document type GR, yet the detail shows 2 boxes and its
        // own texts, so these fields do not come from the push.
        assertEquals(listOf("BK002", job, "ลูกค้าจองส่ง", "2", "งานส่งด่วน"),
            listOf(R.id.textBillNo, R.id.textJobNo, R.id.textSender, R.id.textBoxAmount, R.id.textBillType).map { text(detail.window.decorView, it) })
    }

    @Test
    fun acceptMovesTheBillIntoTheBillTableAndReloadsTheList() {
        val home = homeOfDriver()
        push("BK001", "BK002")
        val list = recycler(home, "HOME")
        Host.waitFor("the home list") { rows(list) == listOf("BK001", "BK002") }
        val detail = openRow(list, 0)
        detail.findViewById<View>(R.id.buttonConfirm).performClick()
        // The booking says 3 boxes; the server counts 4.
        assertEquals("รับบิล BK001 จำนวน 3 กล่อง เข้างาน $job", Host.message())
        Host.button(R.id.buttonConfirm).performClick()
        Host.waitFor("the accept") { Host.message() == "รับบิล BK001 จำนวน 4 กล่อง เรียบร้อย" }
        Host.button(R.id.buttonOK).performClick()
        // After OK the detail finishes with result code 2002, the code later handed to home to
        // reload its list.
        assertEquals(2002, shadowOf(detail).resultCode)
        val bill = BillData(home).getBillByStatus("NONE").single()
        // The bill keeps the server's 4 boxes, not the booking's 3, and is stored with job_type R
        // and booking Y.
        assertEquals(listOf("BK001", "4", "R", "Y"), listOf(bill.bill_no, bill.box_amount, bill.job_type, bill.booking))
        // Robolectric does not return results by itself, so the detail's result is delivered to
        // home by hand with the intent that started it.
        shadowOf(home).receiveResult(opened, 2002, null)
        Host.waitFor("the reloaded list") { rows(list) == listOf("BK002") }
        // Today's accepted bill counts on the home page.
        home.findViewById<View>(R.id.menuBillBooking).performClick()
        recycler(home, "BILL_BOOKING")
        home.findViewById<View>(R.id.menuHome).performClick()
        Host.waitFor("the counters") {
            home.supportFragmentManager.findFragmentByTag("HOME")?.view?.let { listOf(text(it, R.id.textAmountBill), text(it, R.id.textAmountBillWaiting)) } == listOf("1", "1")
        }
    }

    @Test
    fun rejectNeedsAReasonAndTextForOther() {
        val home = homeOfDriver()
        push("BK001", "BK002")
        home.findViewById<View>(R.id.menuBillBooking).performClick()
        val list = recycler(home, "BILL_BOOKING")
        Host.waitFor("the bookings page") { rows(list) == listOf("BK001", "BK002") }
        val detail = openRow(list, 1)
        detail.findViewById<View>(R.id.buttonCancel).performClick()
        val dialog = Host.dialog()!!
        assertEquals("ปฏิเสธบิล BK002 ของงาน $job", text(dialog.window!!.decorView, R.id.textMessage))
        // No reason picked: the alert, and the dialog stays.
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        // The alert shows inside the reject dialog, which is not dismissed.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.textAlert).visibility)
        // "Other" picked: its text is asked for.
        dialog.findViewById<View>(R.id.textRemark).performClick()
        (Host.dialog() as AlertDialog).listView.performItemClick(null, 4, 4)
        // The reason picker is an AlertDialog list shown over the reject dialog, and position 4 is
        // its fifth entry. Picking it reveals editReason.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.editReason).visibility)
        // With that entry picked but its text left empty, confirm is refused just as with no
        // reason.
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.editReason).setText("ลูกค้ายกเลิก")
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        Host.waitFor("the reject") { Host.message() == "ปฏิเสธรับบิล BK002 เรียบร้อย" }
        // Each body Host.sent returns for Bill/BillCancel is parsed as JSON. There is exactly one,
        // and it carries the typed text as cancel_reason.
        assertEquals(listOf("ลูกค้ายกเลิก"), Host.sent("Bill/BillCancel", "cancel_reason").map { JsonParser.parseString(it).asJsonObject.get("cancel_reason").asString })
        Host.button(R.id.buttonOK).performClick()
        assertEquals(2002, shadowOf(detail).resultCode)
        // Reject removes only BK002 from the booking table and, unlike accept, moves no bill into
        // the bill table.
        assertEquals(listOf("BK001"), BookingData(home).getJobBillBooking().map { it.bill_no })
        assertTrue(BillData(home).getBillByStatus("NONE").isEmpty())
        shadowOf(home).receiveResult(opened, 2002, null)
        Host.waitFor("the reloaded list") { rows(list) == listOf("BK001") }
    }

    @Test
    fun notificationTapOpensTheBookingsPageOrStartsTheApp() {
        val home = homeOfDriver()
        push("BK001", "BK002")
        // One push with two new bills makes a single notification.
        Host.waitFor("the alert") { notifications().size == 1 }
        // savedIntent is the Intent inside the notification's PendingIntent, that is, what a tap
        // would start.
        val tap = shadowOf(notifications()[0].contentIntent).savedIntent
        // The app open (the PIN passed): the tap brings up the bookings page.
        BaseActivity.isNewTask = false
        // A copy of that intent starts LandingIntentActivity as a tap would. With isNewTask false,
        // the running home shows its bookings page.
        Robolectric.buildActivity(LandingIntentActivity::class.java, Intent(tap)).create()
        Host.waitFor("the bookings page") { home.supportFragmentManager.findFragmentByTag("BILL_BOOKING") is BillBookingFragment }
        Host.waitFor("its rows") { rows(recycler(home, "BILL_BOOKING")) == listOf("BK001", "BK002") }
        // The app not running: the tap starts it.
        BaseActivity.isNewTask = true
        // With isNewTask true, the same tap starts SplashActivity instead.
        Robolectric.buildActivity(LandingIntentActivity::class.java, Intent(tap)).create()
        Host.waitForStart(SplashActivity::class.java)
    }

    /** Firebase delivers a bill-booking push naming the bills. */
    private fun push(vararg bills: String) {
        // Each bill becomes one object of bill_list, and the objects are joined with commas into a
        // JSON array. All of them share document type GR, one load and customer C500.
        val list = bills.joinToString(",") { """{"bill_nos":"$it","document_types":"GR","amount_loads":"1","customer_ids":"C500"}""" }
        // emp_id E001 matches the driver homeOfDriver logs in; "to" is only the builder's required
        // recipient.
        val message = RemoteMessage.Builder("to").setData(mapOf("data_type" to "bill_booking",
            "data_message" to """{"emp_id":"E001","job_no":"$job","notification_code":"N1","bill_list":[$list]}""")).build()
        // The service is created and its handler is called directly on the test thread, with no
        // Firebase connection involved.
        Robolectric.buildService(FirebaseMessageService::class.java).create().get().onMessageReceived(message)
    }

    /** A type-1 driver logged in, on the home screen. */
    private fun homeOfDriver(): HomeActivity {
        Host.grantPermissions()
        // Driver drv001 with employee E001, the emp_id every push carries.
        Host.loggedIn("drv001", "E001", 1)
        val home = open(HomeActivity::class.java, null).get()
        // setup() has already run, but the HOME fragment's view can come later, so the test waits
        // for it.
        Host.waitFor("home") { home.supportFragmentManager.findFragmentByTag("HOME")?.view != null }
        return home
    }

    /**
     * Intent of the last detail opened by openRow, passed back with receiveResult.
     */
    private lateinit var opened: Intent

    private fun openRow(list: RecyclerView, position: Int): BillBookingDetailActivity {
        // The tap makes the app start the detail; its recorded intent is caught and the activity
        // is built from it.
        Host.tapRow(list, position)
        opened = Host.waitForStart(BillBookingDetailActivity::class.java)
        return open(BillBookingDetailActivity::class.java, opened).get()
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible. Each
     * controller is kept for stopActivities.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?) = Robolectric.buildActivity(type, intent).setup().also { started.add(it) }

    /** The activities' receivers stay in the process-wide LocalBroadcastManager unless they stop. */
    @After
    fun stopActivities() = started.forEach { runCatching { it.pause().stop() } }

    /**
     * Every notification posted through the shadowed NotificationManager in this test.
     */
    private fun notifications() = shadowOf(Host.app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun recycler(home: HomeActivity, tag: String): RecyclerView {
        Host.waitFor("page $tag") { home.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        // The HOME and BILL_BOOKING pages both list bookings in a RecyclerView with id
        // recyclerBillBooking.
        return home.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById(R.id.recyclerBillBooking)
    }

    /**
     * Only rows currently laid out are counted, so a row below the screen edge would be missing;
     * hence the fixed phone-sized screen.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { text(list.getChildAt(it), R.id.textBillNo) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
