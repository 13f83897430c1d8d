/*
 * Checks the upload of delivery results end to end, both from the home page's upload button and
 * from UpdateService. Each test first confirms the job on the scan screen. It then stores
 * delivered and failed bills through BillData, the same way the delivery screens do. Finally it
 * reads back the stored bills, the messages shown, the files on StubFtpServer and the requests
 * Host captured. Before a bill points to a photo, that file must exist and must have no copy on
 * the FTP server.
 */
package com.dalrevio.mobile.epod

import android.content.Intent
import android.os.BatteryManager
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.fragment.HomeFragment
import com.dalrevio.mobile.epod.fragment.ScanFragment
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.service.UpdateService
import backend.StubFtpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.io.File

/** Upload (issue 9): by hand from the home page, automatically with the location report. */
@RunWith(AppTestRunner::class)
class UploadTest {

    /**
     * The job number is the job confirmed on the scan screen and also the FTP folder that receives
     * the photos.
     */
    private val job = "JOB2026120001"

    @Test
    fun uploadByHandSendsBillsPhotosAndErrorsThenApprovesAnEdit() {
        val home = homeWithJob()
        val photo = photo("up_hand.jpg")
        val bytes = photo.readBytes()
        // B1001 gets a photo that exists, while B1002 points at a file that is never written. Both
        // bills upload, but only one of the two photos does.
        deliver("B1001", photo.path)
        fail("B1002", File(photo.parentFile, "gone.jpg").path)
        home.findViewById<View>(R.id.menuHome).performClick()
        Host.waitFor("home") { home.supportFragmentManager.findFragmentByTag("HOME")?.view != null }
        val page = home.supportFragmentManager.findFragmentByTag("HOME") as HomeFragment
        page.requireView().findViewById<View>(R.id.buttonUpload).performClick()
        // Waits for the result message with the expected counts: 2 of 2 bills and 1 of 2 photos.
        Host.waitFor("the counts") { Host.message() == "อัพโหลดข้อมูลบิลสำเร็จ 2/2\nอัพโหลดรูปภาพสำเร็จ 1/2" }
        // The failed bill still ends as SEND_FAIL, even though its photo was missing.
        assertEquals(listOf("SEND_SUCCESS", "SEND_FAIL"), listOf(stored("B1001").send_status, stored("B1002").send_status))
        // The copy on the FTP server sits in the job's folder and matches the photo byte for byte.
        assertTrue(bytes.contentEquals(File(StubFtpServer.root, "$job/up_hand.jpg").readBytes()))
        // The uploaded photo is moved to the app's image folder and the bill points there.
        val moved = File(Environment.getExternalStorageDirectory(), "IEL/Image/up_hand.jpg")
        assertEquals(listOf(false, true, moved.path), listOf(photo.exists(), moved.exists(), stored("B1001").image_bill_path))
        // The missing photo is reported to Application/SaveLog in error_list, with the bill
        // number, the Upload step and the quoted job number.
        Host.waitFor("the log") { Host.sent("Application/SaveLog", "error_list").any { it.contains("B1002 : Upload : ") && it.contains("\"$job\"") } }
        // The counters update only after the upload, so the test waits for the success count
        // before it reads the fail count.
        Host.waitFor("the counters") { text(page.requireView(), R.id.textAmountBillSuccess) == "1" }
        assertEquals("1", text(page.requireView(), R.id.textAmountBillFail))
        // The delivered bill is edited: the server reopens it and it waits for delivery again.
        BillData(home).updateDeliveryEdit(stored("B1001").apply { send_status = "SEND_SUCCESS_EDIT" })
        page.requireView().findViewById<View>(R.id.buttonUpload).performClick()
        // The edited bill is not counted as waiting, yet the same button press still sends the
        // edit.
        Host.waitFor("nothing waits") { Host.message() == "ไม่พบข้อมูลบิลรอส่งข้อมูล" }
        Host.waitFor("the edit approved") { stored("B1001").send_status == "NONE" }
        // Approving the edit also clears the bill's photo path.
        assertEquals("", stored("B1001").image_bill_path)
    }

    @Test
    fun serviceUploadsDeliveredBillsAndReportsTheLocation() {
        homeWithJob()
        val photo = photo("up_auto.jpg")
        deliver("B1001", photo.path)
        // B1003 has no photo path at all.
        fail("B1003", "")
        // The fix and the battery state are set before the service is created, so the location
        // report can carry them.
        Host.locationFix(13.7, 100.6)
        battery(80)
        val service = Robolectric.buildService(UpdateService::class.java).create()
        try {
            // The upload counts as done only when the photo is on the FTP server and
            // Utils.uploading reports "N".
            Host.waitFor("the upload") { File(StubFtpServer.root, "$job/up_auto.jpg").exists() && Utils.uploading(service.get()) == "N" }
            Host.waitFor("the location") { Host.sent("User/UpdateLocation", "amount_pod").isNotEmpty() }
        } finally {
            // Destroying the service in finally runs even when a wait times out; the check that
            // follows expects its timer to be stopped.
            service.destroy()
        }
        assertTrue(Host.timerStopped(service.get()))
        assertEquals(listOf("SEND_SUCCESS", "SEND_FAIL"), listOf(stored("B1001").send_status, stored("B1003").send_status))
        // single() fails unless exactly one location report was sent.
        val report = Host.sent("User/UpdateLocation", "amount_pod").single()
        // The waiting count is read when the fix comes, before or after B1001 is marked sent.
        assertTrue(report, Regex("\"employee_id\":\"E001\",\"latitude\":\"13.7\",\"longitude\":\"100.6\",\"battery\":\"80.0\",\"amount_pod\":\"[23]\",\"amount_pup\":\"0\",\"device_id\":\"drv001\"").containsMatchIn(report))
    }

    /** A type-1 driver who confirmed the job (as ScanFragment does), on the home screen. */
    private fun homeWithJob(): HomeActivity {
        Host.grantPermissions()
        // The arguments are the login, the employee id and driver type 1.
        Host.loggedIn("drv001", "E001", 1)
        val home = Host.launch(HomeActivity::class.java)
        home.findViewById<View>(R.id.menuScan).performClick()
        Host.waitFor("scan") { home.supportFragmentManager.findFragmentByTag("SCAN_JOB")?.view != null }
        val scan = (home.supportFragmentManager.findFragmentByTag("SCAN_JOB") as ScanFragment).requireView()
        scan.findViewById<EditText>(R.id.editSearchJobNo).setText(job)
        Host.waitFor("the job") { scan.findViewById<View>(R.id.buttonConfirm).isEnabled }
        scan.findViewById<View>(R.id.buttonConfirm).performClick()
        // The confirm button opens a dialog, and that dialog's own confirm button accepts the job.
        Host.dialog()!!.findViewById<View>(R.id.buttonConfirm).performClick()
        Host.waitFor("the bill list") { home.supportFragmentManager.findFragmentByTag("BILL_LIST")?.view != null }
        return home
    }

    /** The device's battery state (a sticky broadcast). */
    private fun battery(percent: Int) = Host.app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100))

    /** The camera app's photo, as TakePhotoView leaves it; no older copy on the FTP server. */
    private fun photo(name: String): File {
        // Deleting any earlier copy keeps the FTP existence check from passing on a file left by a
        // previous run.
        File(StubFtpServer.root, "$job/$name").delete()
        // Writes 2048 bytes of a repeating byte pattern into the app's external Pictures folder.
        return File(Host.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name).apply { writeBytes(ByteArray(2048) { it.toByte() }) }
    }

    /** What SendSuccessActivity stores for a delivered bill. */
    private fun deliver(billNo: String, photo: String) = BillData(Host.app).updateDeliverySuccess(stored(billNo).apply {
        image_bill_path = photo; recipient_name = "สมใจ"; latitude = "13.75"; longitude = "100.5"
        employee_id = "E001"; delivery_datetime = Utils.getSendDatetime(); send_status = "SENDING_SUCCESS"; actual_box = box_amount
    })

    /** What SendFailActivity stores for a failed bill (reason 01, shop closed). */
    private fun fail(billNo: String, photo: String) = BillData(Host.app).updateDeliveryFail(stored(billNo).apply {
        image_bill_path = photo; reason_id = "01"; reason_desc = "ร้านปิด"; latitude = "13.75"; longitude = "100.5"
        employee_id = "E001"; delivery_datetime = Utils.getSendDatetime(); send_status = "SENDING_FAIL"
    })

    /**
     * getBillByStatus filters by one status, so all five statuses are searched. first throws
     * NoSuchElementException if the bill is under none of them, and each call reads the bill anew.
     */
    private fun stored(billNo: String): Bill = listOf("NONE", "SENDING_SUCCESS", "SEND_SUCCESS", "SENDING_FAIL", "SEND_FAIL")
        .flatMap { BillData(Host.app).getBillByStatus(it) }.first { it.bill_no == billNo }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
