/*
 * Drives bill delivery end to end under Robolectric. Each test builds a home screen with a
 * confirmed job through homeWithJob, opens a bill row with openBill, clicks through the detail,
 * success and failure screens, and then reads the bill table back through stored. Activities the
 * app starts are not run automatically: each intent is taken with Host.waitForStart, the activity
 * is built by hand, and results are passed back with receiveResult. The device's part is played by
 * takePhoto, which writes the camera's JPEG, by scanCode, which returns a barcode, and by
 * DeviceCallLog, which serves one 65-second outgoing call. openBill sets detailIntent, which is
 * later used to return the detail's result to home.
 */
package com.dalrevio.mobile.epod

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.CallLog
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrevio.mobile.epod.activity.BillDetailActivity
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.dalrevio.mobile.epod.activity.ScanBarcodeActivity
import com.dalrevio.mobile.epod.activity.SendFailActivity
import com.dalrevio.mobile.epod.activity.SendSuccessActivity
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.database.master.MasterData
import com.dalrevio.mobile.epod.fragment.BillListFragment
import com.dalrevio.mobile.epod.fragment.ScanFragment
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.request.UpdateDeliverySuccess
import com.dalrevio.mobile.epod.view.ProductLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Bill detail and delivery (issue 7): success and failure are recorded. */
@RunWith(AppTestRunner::class)
class DeliveryTest {

    @Test
    fun billDetailCallsEditsAndOpensTheDeliveryScreens() {
        // homeWithJob waits until three bills are listed, and row 0 is the bill numbered B1001.
        val home = homeWithJob()
        val detail = openBill(home, 0)
        assertEquals("B1001", text(detail, R.id.textBillNo))
        // Tapping the call icon starts an ACTION_CALL intent and also stamps reference_1. The
        // regex checks only the shape of the stored time, so the test does not depend on the
        // clock.
        detail.findViewById<View>(R.id.imageCall).performClick()
        assertEquals("tel:0810000001", started(Intent.ACTION_CALL).dataString)
        assertTrue(stored("B1001").reference_1.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        detail.findViewById<View>(R.id.buttonSendSuccess).performClick()
        // The success screen gets the whole Bill as a Serializable extra under "BILL".
        assertEquals("B1001", (Host.waitForStart(SendSuccessActivity::class.java).getSerializableExtra("BILL") as Bill).bill_no)
        detail.findViewById<View>(R.id.buttonSendFail).performClick()
        // waitForStart drops any started intents of other classes until it finds this one, so the
        // earlier success-screen intent does not get in the way.
        Host.waitForStart(SendFailActivity::class.java)
        // A delivered bill (uploaded) can be marked for editing.
        BillData(home).updateDeliveryStatus(stored("B1002").bill_id, "SEND_SUCCESS")
        // The bill is launched directly with its new SEND_SUCCESS status, and the detail then
        // hides the delivery buttons.
        val sent = Host.launch(BillDetailActivity::class.java, Intent().putExtra("BILL", stored("B1002")))
        assertEquals(View.GONE, sent.findViewById<View>(R.id.layoutDelivery).visibility)
        sent.findViewById<View>(R.id.buttonSendEdit).performClick()
        // The status changes only after the confirm dialog is accepted, not on the first tap.
        Host.dialog()!!.findViewById<View>(R.id.buttonConfirm).performClick()
        assertEquals("SEND_SUCCESS_EDIT", stored("B1002").send_status)
    }

    @Test
    fun deliverySuccessIsRecorded() {
        val home = homeWithJob()
        val detail = openBill(home, 0)
        // The call is made first so that the app queries DeviceCallLog when it saves. The 65 s
        // duration comes back as reference_3 "00:01:05", that is 1 min 5 s.
        detail.findViewById<View>(R.id.imageCall).performClick()
        detail.findViewById<View>(R.id.buttonSendSuccess).performClick()
        val open = Host.waitForStart(SendSuccessActivity::class.java)
        val screen = Robolectric.buildActivity(SendSuccessActivity::class.java, open).setup().get()
        // The checks run in order: photo first, then receiver name. Each failed check shows a
        // message dialog, which is dismissed before the next tap.
        screen.findViewById<View>(R.id.buttonUpdate).performClick()
        assertEquals(screen.getString(R.string.text_please_take_photo), Host.message())
        Host.dialog()!!.dismiss()
        takePhoto(screen)
        screen.findViewById<View>(R.id.buttonUpdate).performClick()
        assertEquals(screen.getString(R.string.text_please_receivename), Host.message())
        Host.dialog()!!.dismiss()
        screen.findViewById<EditText>(R.id.receiveName).setText("สมใจ")
        screen.findViewById<CheckBox>(R.id.keepBill).isChecked = true
        screen.findViewById<CheckBox>(R.id.useSimSecond).isChecked = true
        // With useSimSecond checked, the scanned code is expected in sim_serial_second.
        screen.findViewById<View>(R.id.buttonScan).performClick()
        scanCode(screen, "8966012345678")
        val products = screen.findViewById<ProductLayout>(R.id.product)
        // The product rows load asynchronously, so the test waits for both before typing amounts.
        Host.waitFor("the products") { products.products.size == 2 }
        products.findViewById<CheckBox>(R.id.selectProductAll).isChecked = true
        // The later check expects 10 for this row even though 12 is typed here, and 3 for the
        // second row.
        products.products[0].findViewById<EditText>(R.id.amountDelivery).setText("12")
        products.products[1].findViewById<EditText>(R.id.amountDelivery).setText("3")
        // The GPS fix must exist before the save, whose stored coordinates read back as the
        // strings "13.75" and "100.5".
        Host.locationFix(13.75, 100.5)
        screen.findViewById<View>(R.id.buttonUpdate).performClick()
        // The save finishes off the main thread, so the test polls for the success message.
        Host.waitFor("saved") { Host.message() == screen.getString(R.string.text_save_success) }
        val bill = stored("B1001")
        // SENDING_SUCCESS is the locally saved state, and the two checkboxes are stored as "Y".
        assertEquals(listOf("SENDING_SUCCESS", "สมใจ", "Y", "Y", "8966012345678", "13.75", "100.5", "00:01:05"),
            listOf(bill.send_status, bill.recipient_name, bill.customer_keep_bill, bill.use_sim_second,
                bill.sim_serial_second, bill.latitude, bill.longitude, bill.reference_3))
        // The app must close the call-log cursor it was given, and DeviceCallLog.last keeps that
        // cursor for this check.
        assertTrue(DeviceCallLog.last!!.isClosed)
        // A non-empty file at image_bill_path shows that the photo written by takePhoto was kept.
        assertTrue(File(bill.image_bill_path).length() > 0)
        assertEquals(listOf("10", "3"), BillData(home).getBillProduct("B1001").map { it.amount_delivery })
        // Result 2001 goes up through the detail and reloads the bill list.
        Host.dialog()!!.findViewById<View>(R.id.buttonOK).performClick()
        // Tapping OK finishes the success screen with result code 2001.
        assertEquals(2001, shadowOf(screen).resultCode)
        // The results are relayed by hand, one step at a time: 2001 goes from the success screen
        // to the detail, then the detail's own result code goes to home, using detailIntent, which
        // openBill set.
        shadowOf(detail).receiveResult(open, 2001, null)
        shadowOf(home).receiveResult(detailIntent, shadowOf(detail).resultCode, null)
        val list = home.supportFragmentManager.findFragmentByTag("BILL_LIST") as BillListFragment
        // The count falls from three to two because the saved bill no longer counts as pending.
        Host.waitFor("the list reloaded") { text(list.requireView(), R.id.amountBill) == "2 บิล" }
    }

    @Test
    fun deliveryFailureIsRecorded() {
        val home = homeWithJob()
        // The reasons master data loads asynchronously after home opens, and the test waits for
        // all four.
        Host.waitFor("the reasons") { MasterData(home).getReason().size == 4 }
        // Row 1 is the bill numbered B1002.
        val detail = openBill(home, 1)
        detail.findViewById<View>(R.id.imageCall).performClick()
        detail.findViewById<View>(R.id.buttonSendFail).performClick()
        val screen = Robolectric.buildActivity(SendFailActivity::class.java, Host.waitForStart(SendFailActivity::class.java)).setup().get()
        // The first reason, shop closed, needs a photo.
        assertEquals("ร้านปิด", text(screen, R.id.textReason))
        // With the preselected first reason, a save without a photo is refused.
        screen.findViewById<View>(R.id.buttonUpdate).performClick()
        assertEquals(screen.getString(R.string.text_please_take_photo), Host.message())
        Host.dialog()!!.dismiss()
        // Tapping the reason opens a picker dialog whose RecyclerView holds the four reasons.
        screen.findViewById<View>(R.id.textReason).performClick()
        val reasons = Host.dialog()!!.findViewById<RecyclerView>(R.id.recyclerReason)
        Host.waitFor("the reasons") { reasons.childCount == 4 }
        // The second reason, stored as "02", shows the re-send date field.
        reasons.getChildAt(1).findViewById<View>(R.id.buttonReason).performClick()
        assertEquals(screen.getString(R.string.text_date_send_again), text(screen, R.id.textTitleDate))
        screen.findViewById<View>(R.id.textOpenDate).performClick()
        // The date picker is confirmed with its default date, so the test only checks that some
        // text appeared and reuses that text in later expectations.
        Host.dialog()!!.findViewById<View>(R.id.buttonConfirm).performClick()
        val date = text(screen, R.id.textOpenDate)
        assertTrue(date.isNotEmpty())
        screen.findViewById<EditText>(R.id.editRemark).setText("โทรนัดแล้ว")
        Host.locationFix(13.75, 100.5)
        // No photo is taken here, because this reason saves without one.
        screen.findViewById<View>(R.id.buttonUpdate).performClick()
        Host.waitFor("saved") { Host.message() == screen.getString(R.string.text_save_success) }
        val bill = stored("B1002")
        // The date text, with its fixed prefix, is stored in image_signature_path, and reference_3
        // again holds the 65 s call as "00:01:05".
        assertEquals(listOf("SENDING_FAIL", "02", "ลูกค้านัดส่งใหม่", "วันที่นัดส่ง : $date", "โทรนัดแล้ว", "13.75", "00:01:05"),
            listOf(bill.send_status, bill.reason_id, bill.reason_desc, bill.image_signature_path, bill.send_remark, bill.latitude, bill.reference_3))
        Host.dialog()!!.dismiss()
        // A reason without a date (wrong address) stores no date text.
        openBill(home, 2).findViewById<View>(R.id.buttonSendFail).performClick()
        val other = Robolectric.buildActivity(SendFailActivity::class.java, Host.waitForStart(SendFailActivity::class.java)).setup().get()
        other.findViewById<View>(R.id.textReason).performClick()
        val choices = Host.dialog()!!.findViewById<RecyclerView>(R.id.recyclerReason)
        Host.waitFor("the reasons") { choices.childCount == 4 }
        // The fourth row is reason "04", which has no date, so layoutOpenDate is hidden and a
        // photo is needed.
        choices.getChildAt(3).findViewById<View>(R.id.buttonReason).performClick()
        assertEquals(View.GONE, other.findViewById<View>(R.id.layoutOpenDate).visibility)
        takePhoto(other)
        other.findViewById<EditText>(R.id.editRemark).setText("ที่อยู่ผิด")
        other.findViewById<View>(R.id.buttonUpdate).performClick()
        Host.waitFor("saved") { Host.message() == other.getString(R.string.text_save_success) }
        // With no date, image_signature_path stays empty rather than holding a prefix alone.
        assertEquals(listOf("04", ""), listOf(stored("B1003").reason_id, stored("B1003").image_signature_path))
        // Uploaded, the remark goes out after the date text, or alone.
        home.findViewById<View>(R.id.menuHome).performClick()
        Host.waitFor("home") { home.supportFragmentManager.findFragmentByTag("HOME")?.view != null }
        // The upload button on the HOME fragment sends every locally saved failure.
        home.supportFragmentManager.findFragmentByTag("HOME")!!.requireView().findViewById<View>(R.id.buttonUpload).performClick()
        // After the upload, both bills move from SENDING_FAIL to SEND_FAIL.
        Host.waitFor("the upload") { listOf(stored("B1002"), stored("B1003")).all { it.send_status == "SEND_FAIL" } }
        // Host.sent reads the request bodies from the OkHttp log, and each JSON body is keyed by
        // bill_no to check its reason_remark.
        val remarks = Host.sent("Bill/UpdateDeliveryFail", "reason_remark").map { JsonParser.parseString(it).asJsonObject }
            .associate { it.get("bill_no").asString to it.get("reason_remark").asString }
        // When a date exists, the remark goes out as the date text, then a comma, then the typed
        // remark.
        assertEquals(mapOf("B1002" to "วันที่นัดส่ง : $date,โทรนัดแล้ว", "B1003" to "ที่อยู่ผิด"), remarks)
        // Once uploaded, a failed bill opens read-only, with its date if its reason has one.
        for ((billNo, reason, shown) in listOf(Triple("B1002", "ลูกค้านัดส่งใหม่", date), Triple("B1003", "ที่อยู่ไม่ถูกต้อง", ""))) {
            val failed = Host.launch(SendFailActivity::class.java, Intent().putExtra("BILL", stored(billNo)))
            assertEquals(listOf(reason, shown), listOf(text(failed, R.id.textReason), text(failed, R.id.textOpenDate)))
            // Read-only means the update button is gone and the remark field is disabled.
            assertEquals(listOf(View.GONE, false), listOf(failed.findViewById<View>(R.id.buttonUpdate).visibility, failed.findViewById<View>(R.id.editRemark).isEnabled))
        }
    }

    @Test
    fun aClockBehindTheJobStopsEitherSaveWithItsMessageAlone() {
        val home = homeWithJob()
        // The device's clock is behind the job's confirm time; the invoice names a SIM but no serial.
        BillData(home).writableDatabase.apply { execSQL("UPDATE BILL SET reference_4 = ?, invoice_no = ?", arrayOf("12/31/2099 10:00:00 AM", "SIM CARD")) }.close()
        // The request model built from the bill takes an empty main SIM serial, because the
        // invoice holds no serial.
        assertEquals("", UpdateDeliverySuccess(home, stored("B1003")).sim_serial_main)
        Host.locationFix()
        val success = Host.launch(SendSuccessActivity::class.java, Intent().putExtra("BILL", stored("B1003")))
        // The SIM layout is shown because the invoice names a SIM, but its main serial text stays
        // empty.
        assertEquals(listOf(View.VISIBLE, ""), listOf(success.findViewById<View>(R.id.layoutSim).visibility, text(success, R.id.textSimMain)))
        takePhoto(success)
        success.findViewById<EditText>(R.id.receiveName).setText("สมใจ")
        val fail = Host.launch(SendFailActivity::class.java, Intent().putExtra("BILL", stored("B1003")))
        takePhoto(fail)
        // Both screens are ready to save, so only the date check can stop them.
        for (screen in listOf(success, fail)) {
            screen.findViewById<View>(R.id.buttonUpdate).performClick()
            Host.waitFor("the date message") { Host.message() == "วันที่ไม่ตรงกับปัจจุบัน กรุณาตั้งค่าวันที่ใหม่" }
            // The date check refuses the save before any progress dialog is left on screen.
            assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
            Host.dialog()!!.dismiss()
        }
        // Neither save changed the bill, which keeps its NONE status.
        assertEquals("NONE", stored("B1003").send_status)
    }

    /**
     * openBill sets this and deliverySuccessIsRecorded reads it, and reading it before any
     * openBill call throws.
     */
    private lateinit var detailIntent: Intent

    /** A type-1 driver on the bill list of a confirmed job; the device keeps a call log. */
    private fun homeWithJob(): HomeActivity {
        // Permissions are granted before launch, so the app's runtime checks pass.
        Host.grantPermissions()
        // DeviceCallLog is registered under CallLog.AUTHORITY, so the app's call-log queries reach
        // it.
        Robolectric.buildContentProvider(DeviceCallLog::class.java).create(CallLog.AUTHORITY)
        Host.loggedIn("drv001", "E001", 1)
        val home = Host.launch(HomeActivity::class.java)
        // The scan menu opens the fragment tagged SCAN_JOB, which is added asynchronously.
        home.findViewById<View>(R.id.menuScan).performClick()
        Host.waitFor { home.supportFragmentManager.findFragmentByTag("SCAN_JOB")?.view != null }
        val scan = (home.supportFragmentManager.findFragmentByTag("SCAN_JOB") as ScanFragment).requireView()
        scan.findViewById<EditText>(R.id.editSearchJobNo).setText("JOB2026120001")
        // The confirm button is enabled only once the typed job has been found.
        Host.waitFor("the job") { scan.findViewById<View>(R.id.buttonConfirm).isEnabled }
        scan.findViewById<View>(R.id.buttonConfirm).performClick()
        // Confirming asks again in a dialog, and that second confirm accepts the job and loads its
        // bills.
        Host.dialog()!!.findViewById<View>(R.id.buttonConfirm).performClick()
        Host.waitFor("the bill list") {
            (home.supportFragmentManager.findFragmentByTag("BILL_LIST") as BillListFragment?)?.view?.let { text(it, R.id.amountBill) } == "3 บิล"
        }
        return home
    }

    private fun openBill(home: HomeActivity, position: Int): BillDetailActivity {
        val recycler = home.supportFragmentManager.findFragmentByTag("BILL_LIST")!!.requireView().findViewById<RecyclerView>(R.id.recyclerBill)
        // The row's view holder exists only once it is bound, so the list is scrolled and the test
        // waits for it.
        recycler.scrollToPosition(position)
        Host.waitFor("row $position") { recycler.findViewHolderForAdapterPosition(position) != null }
        val row = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        // A down and an up event with the same timestamp are dispatched 10 px inside the row's
        // top-left corner, so the tap goes through the RecyclerView's touch handling like a
        // finger.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.left + 10f, row.top + 10f, 0))
        detailIntent = Host.waitForStart(BillDetailActivity::class.java)
        return Robolectric.buildActivity(BillDetailActivity::class.java, detailIntent).setup().get()
    }

    /** The camera app (the device) writes a JPEG to the file it was given and returns RESULT_OK. */
    private fun takePhoto(screen: Activity) {
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the app finds an app able to
        // take the photo.
        shadowOf(Host.app.packageManager).addResolveInfoForIntent(capture, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "device.camera"; name = "device.camera.Capture" }
        })
        screen.findViewById<View>(R.id.takePhoto).findViewById<View>(R.id.buttonTakePhoto).performClick()
        // The app starts a chooser whose EXTRA_INTENT is the capture intent, and that intent
        // carries the output Uri.
        val chooser = Host.nextStarted()!!
        val output = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The Uri's last path segment names the file in the app's external Pictures directory,
        // where the app expects the photo.
        val file = File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        // A blank 64 by 48 JPEG is enough to give the file a non-zero length.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file)
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null)
    }

    /** The scanner (the device) reads a code; its result goes back to the opener. */
    private fun scanCode(opener: Activity, code: String) {
        val intent = Host.waitForStart(ScanBarcodeActivity::class.java)
        val scanner = Robolectric.buildActivity(ScanBarcodeActivity::class.java, intent).setup().get()
        // handleResult is fed as if the camera had decoded the code, and the scanner then sets its
        // result and finishes.
        scanner.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        shadowOf(opener).receiveResult(intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    private fun started(action: String): Intent {
        var intent: Intent? = null
        // Each poll takes the next started intent, so intents with other actions are dropped until
        // one matches.
        Host.waitFor(action) { intent = Host.nextStarted(); intent?.action == action }
        return intent!!
    }

    /**
     * Each call reads the database again under all five statuses and picks the bill by number.
     * first throws if no bill matches.
     */
    private fun stored(billNo: String) = listOf("NONE", "SENDING_SUCCESS", "SEND_SUCCESS", "SENDING_FAIL", "SEND_FAIL")
        .flatMap { BillData(Host.app).getBillByStatus(it) }.first { it.bill_no == billNo }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The device's call log: one outgoing call of 65 s to the number asked for, just made. */
    class DeviceCallLog : ContentProvider() {
        override fun onCreate() = true
        // The row values follow the projection's order: number taken from the first selection
        // argument, outgoing type, the current time, and 65 s. MatrixCursor.addRow throws unless
        // the projection has exactly four columns, and args must not be null.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf(args!![0], CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 65)); last = this }
        override fun getType(uri: Uri): String? = null
        // Writes are ignored: nothing is stored, and zero rows are reported as changed.
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        // last is replaced on each query and is never reset between tests.
        companion object {
            /** The cursor the app was handed last. */
            var last: MatrixCursor? = null
        }
    }
}
