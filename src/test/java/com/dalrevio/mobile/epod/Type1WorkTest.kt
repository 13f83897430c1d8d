/*
 * Drives a type-1 driver's work on HomeActivity, across three pages: the scan-job page, the bill
 * list and the home counters. The scan-job page looks up a job and confirms its bills into the
 * local database. The bill list filters by status and searches by bill or invoice. Each test logs
 * in, opens home and finds pages by fragment tag once their views exist. Scans go through
 * ScanBarcodeActivity, whose result is handed back to the opener by hand, and BillData is changed
 * directly to set up list and counter states.
 */
package com.dalrevio.mobile.epod

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalrevio.mobile.epod.activity.BillDetailActivity
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.dalrevio.mobile.epod.activity.ScanBarcodeActivity
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.fragment.BillListFragment
import com.dalrevio.mobile.epod.fragment.HomeFragment
import com.dalrevio.mobile.epod.fragment.ScanFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

/** Type-1 work (issue 6): scan and confirm a job, the bill list, the home counters. */
@RunWith(AppTestRunner::class)
class Type1WorkTest {

    @Test
    fun scanAJobAndConfirmIt() {
        val home = homeOfDriver()
        home.findViewById<View>(R.id.menuScan).performClick()
        val scan = fragment<ScanFragment>(home, "SCAN_JOB")
        // A job number the server doesn't know: nothing to confirm.
        type(scan.requireView().findViewById(R.id.editSearchJobNo), "JOB2026129999")
        Host.waitFor("the lookup") { scan.requireView().findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertFalse(scan.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled)
        assertEquals("0", text(scan.requireView(), R.id.amountBill))
        // The job scanned: B1001 and B1002 by bill, B1003 and B1004 (customer 1) by invoice IV-77.
        scan.requireView().findViewById<View>(R.id.buttonScan).performClick()
        scanCode(home, "JOB2026120001")
        // The job's four bills show as three rows, because B1003 and B1004 are grouped under
        // invoice IV-77. The boxes total 8.
        Host.waitFor("the job's bills") { text(scan.requireView(), R.id.amountBill) == "3" }
        assertEquals("JOB2026120001", text(scan.requireView(), R.id.editSearchJobNo))
        assertEquals("8", text(scan.requireView(), R.id.amountBox))
        scan.requireView().findViewById<View>(R.id.buttonConfirm).performClick()
        // The second confirm answers the dialog that the first click opened, which saves the bills
        // and opens the list.
        Host.button(R.id.buttonConfirm).performClick()
        val list = fragment<BillListFragment>(home, "BILL_LIST")
        Host.waitFor("the bill list") { text(list.requireView(), R.id.amountBill) == "3 บิล" }
        assertEquals("8 กล่อง", text(list.requireView(), R.id.amountBox))
        val stored = BillData(home).getBillByStatus("NONE")
        assertEquals(listOf("B1001", "B1002", "B1003"), stored.map { it.bill_no })
        // Three rows are stored with 2 + 3 + 3 = 8 boxes, the same total the scan page showed.
        assertEquals(listOf("2", "3", "3"), stored.map { it.box_amount })
        // parse throws if reference_4 is not in the US-locale "MM/dd/yyyy hh:mm:ss a" form, and
        // that throw is the whole check.
        SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse(stored[0].reference_4)
        // Confirming again with bills stored: the delete question comes first.
        home.findViewById<View>(R.id.menuScan).performClick()
        val again = fragment<ScanFragment>(home, "SCAN_JOB")
        type(again.requireView().findViewById(R.id.editSearchJobNo), "JOB2026120001")
        Host.waitFor("the job's bills") { again.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled }
        // Shortened below a job number: its bills go and nothing can be confirmed.
        type(again.requireView().findViewById(R.id.editSearchJobNo), "JOB2026")
        // A text shorter than a job number clears the looked-up bills, so confirm is disabled and
        // the count is 0.
        assertEquals(listOf(false, "0"), listOf(again.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled, text(again.requireView(), R.id.amountBill)))
        type(again.requireView().findViewById(R.id.editSearchJobNo), "JOB2026120001")
        Host.waitFor("the job's bills") { again.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled }
        again.requireView().findViewById<View>(R.id.buttonConfirm).performClick()
        assertEquals(home.getString(R.string.text_confirm_delete_dialog), text(Host.dialog()!!.window!!.decorView, R.id.textMessage))
        // The first confirm answers the delete question and the second confirms the bills.
        Host.button(R.id.buttonConfirm).performClick()
        Host.button(R.id.buttonConfirm).performClick()
        // Waits for a new BillListFragment, not the one from before, showing 3 bills. The database
        // still has 3, so the old bills were replaced and not added to.
        Host.waitFor("the bill list") { (home.supportFragmentManager.findFragmentByTag("BILL_LIST") as BillListFragment?)?.let { it !== list && text(it.requireView(), R.id.amountBill) == "3 บิล" } == true }
        assertEquals(3, BillData(home).getBillByStatus("NONE").size)
    }

    @Test
    fun billListFiltersSearchesAndOpensBills() {
        val home = homeOfDriver()
        confirmJob(home)
        val db = BillData(home)
        val bills = db.getBillByStatus("NONE").associateBy { it.bill_no }
        // The statuses are set directly, so each filter matches exactly one bill: B1001 edited,
        // B1002 failing, B1003 not sent.
        db.updateDeliveryStatus(bills.getValue("B1001").bill_id, "SEND_SUCCESS_EDIT")
        db.updateDeliveryStatus(bills.getValue("B1002").bill_id, "SENDING_FAIL")
        // The list left before its bills are read: the late result finds no page.
        Host.hurryThrough(home, R.id.menuHome, R.id.menuBillList, R.id.menuHome)
        home.findViewById<View>(R.id.menuHome).performClick()
        Host.waitFor { home.supportFragmentManager.findFragmentByTag("HOME")?.view != null }
        home.findViewById<View>(R.id.menuBillList).performClick()
        val list = fragment<BillListFragment>(home, "BILL_LIST")
        // The list opens on the not-sent filter, which holds only B1003.
        Host.waitFor("bills not sent") { text(list.requireView(), R.id.amountBill) == "1 บิล" }
        // The status dialog: the current status highlighted, the Edit status picked and then shown as current.
        pickStatus(list, R.id.buttonStatusEdit)
        Host.waitFor("edited bills") { text(list.requireView(), R.id.amountBill) == "1 บิล" && rows(list).single() == "B1001" }
        list.requireView().findViewById<View>(R.id.textStatus).performClick()
        val selected = Host.dialog()!!.findViewById<TextView>(R.id.buttonStatusEdit).currentTextColor
        // The current status is shown in a text colour that differs from another status button.
        assertTrue(selected != Host.dialog()!!.findViewById<TextView>(R.id.buttonStatusNone).currentTextColor)
        Host.dialog()!!.findViewById<View>(R.id.buttonStatusSendingFail).performClick()
        Host.waitFor("failing bills") { rows(list) == listOf("B1002") }
        // A bill being sent doesn't open.
        Host.tapRow(list.requireView().findViewById(R.id.recyclerBill), 0)
        Host.waitFor { true }
        // A tap on a bill being sent starts no activity.
        assertNull(Host.nextStarted())
        // Search: customer 1 by invoice only, others by bill or invoice; the scan button fills the field.
        pickStatus(list, R.id.buttonStatusNone)
        // The not-sent row shows IV-77 because customer 1 is listed by invoice.
        Host.waitFor("bills not sent") { rows(list) == listOf("IV-77") }
        type(list.requireView().findViewById(R.id.editSearchBillNo), "B1003")
        // Customer 1 matches by invoice only, so searching its bill number finds nothing.
        assertEquals("0 บิล", text(list.requireView(), R.id.amountBill))
        list.requireView().findViewById<View>(R.id.buttonScan).performClick()
        scanCode(home, "iv-77")
        // The scanned lower-case code is shown upper-case in the search field.
        assertEquals("IV-77", text(list.requireView(), R.id.editSearchBillNo))
        Host.waitFor("the scanned bill") { rows(list) == listOf("IV-77") }
        assertEquals("3 กล่อง", text(list.requireView(), R.id.amountBox))
        Host.tapRow(list.requireView().findViewById(R.id.recyclerBill), 0)
        val detail = Host.waitForStart(BillDetailActivity::class.java)
        // The row shows the invoice, but BillDetailActivity receives bill B1003 as its
        // serializable BILL extra.
        assertEquals("B1003", (detail.getSerializableExtra("BILL") as com.dalrevio.mobile.epod.model.Bill).bill_no)
    }

    @Test
    fun homeCountsTodaysBills() {
        confirmJob(homeOfDriver())
        val db = BillData(Host.app)
        val bills = db.getBillByStatus("NONE").associateBy { it.bill_no }
        // One bill succeeded, one failed and B1003 is still waiting, so the total is 3 and each
        // counter is 1.
        db.updateDeliveryStatus(bills.getValue("B1001").bill_id, "SEND_SUCCESS")
        db.updateDeliveryStatus(bills.getValue("B1002").bill_id, "SEND_FAIL")
        // A second home is opened so that the counters are read after the status changes.
        val home = homeOfDriver()
        val view = fragment<HomeFragment>(home, "HOME").requireView()
        Host.waitFor("the counters") { text(view, R.id.textAmountBill) == "3" }
        assertEquals(listOf("1", "1", "1"), listOf(R.id.textAmountBillSuccess, R.id.textAmountBillFail, R.id.textAmountBillWaiting).map { text(view, it) })
        // The name, username, licence and route come from the logged-in driver's data.
        assertEquals(listOf("สมชาย ใจดี", "drv001", "1กก-1234", "R01"),
            listOf(R.id.textEmployeeName, R.id.textUsername, R.id.textLicense, R.id.textRoute).map { text(view, it) })
    }

    /** A type-1 driver logged in (the preferences LoginActivity saves), on the home screen. */
    private fun homeOfDriver(): HomeActivity {
        Host.grantPermissions()
        Host.loggedIn("drv001", "E001", 1)
        val home = Host.launch(HomeActivity::class.java)
        Host.waitFor("home") { home.supportFragmentManager.findFragmentByTag("HOME")?.view != null }
        return home
    }

    private fun confirmJob(home: HomeActivity) {
        home.findViewById<View>(R.id.menuScan).performClick()
        val scan = fragment<ScanFragment>(home, "SCAN_JOB")
        type(scan.requireView().findViewById(R.id.editSearchJobNo), "JOB2026120001")
        Host.waitFor("the job's bills") { scan.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled }
        scan.requireView().findViewById<View>(R.id.buttonConfirm).performClick()
        Host.button(R.id.buttonConfirm).performClick()
        Host.waitFor("the bill list") { home.supportFragmentManager.findFragmentByTag("BILL_LIST")?.view != null }
    }

    /** The scanner (the device) reads a code; its result goes back to the opener. */
    private fun scanCode(opener: Activity, code: String) {
        // The intent ScanBarcodeActivity was started with is reused both to build the scanner and
        // in receiveResult. The opener therefore sees the result under the request it made.
        val intent = Host.waitForStart(ScanBarcodeActivity::class.java)
        val scanner = Robolectric.buildActivity(ScanBarcodeActivity::class.java, intent).setup().get()
        scanner.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        // A handled result finishes the scanner at once.
        assertTrue(scanner.isFinishing)
        shadowOf(opener).receiveResult(intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        Host.waitFor { true }
    }

    private fun pickStatus(list: BillListFragment, button: Int) {
        list.requireView().findViewById<View>(R.id.textStatus).performClick()
        Host.dialog()!!.findViewById<View>(button).performClick()
    }

    private fun rows(list: BillListFragment): List<String> {
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recyclerBill)
        // Reads textDoNo from the attached rows only.
        return (0 until recycler.childCount).map { text(recycler.getChildAt(it), R.id.textDoNo) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> fragment(home: HomeActivity, tag: String): T {
        Host.waitFor("fragment $tag") { home.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return home.supportFragmentManager.findFragmentByTag(tag) as T
    }

    private fun type(field: EditText, value: String) {
        // setText fires the field's text watchers, just as typing does.
        field.setText(value)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
