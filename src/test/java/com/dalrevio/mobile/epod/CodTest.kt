/*
 * Exercises cash-on-delivery payment and settlement for driver drv002 under AppTestRunner, which
 * starts a fresh backend for each test. driverWithJob confirms job JOB2026120002 on the scan page
 * so that its bills are stored with status NONE. sendSuccess opens SendSuccessActivity on one
 * stored bill, and after each payment stored() reads the bill back to check reference_2. The
 * settlement test pays both bills, builds a settlement, signs it with synthetic touches and
 * compares the JPEG under StubFtpServer.root with the local copy. The last test decodes the
 * settlement barcode with ZXing.
 */
package com.dalrevio.mobile.epod

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.view.DialogSettlementBarcode
import backend.StubFtpServer
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.dalrevio.mobile.epod.activity.SendSuccessActivity
import com.dalrevio.mobile.epod.activity.payment.QrPaymentActivity
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.fragment.ScanFragment
import com.dalrevio.mobile.epod.fragment.SettlementFragment
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO

/** COD (issue 8): cash and QR payments, the settlement and its barcode. */
@RunWith(AppTestRunner::class)
class CodTest {

    @Test
    fun cashPaymentIsRecordedAndASecondOneRefused() {
        val home = driverWithJob()
        val screen = sendSuccess("B2001")
        // Before paying, buttonUpdate is hidden. Afterwards, payment() expects the success layout
        // and that button shown, and the payment layout gone.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.buttonUpdate).visibility)
        payCash(screen, "1200")
        Host.waitFor("paid") { Host.message() == "บันทึกการชำระเงินเรียบร้อย" }
        // Once the server accepts a payment, the stored bill's reference_2 holds its type.
        assertEquals("Cash", stored("B2001").reference_2)
        Host.tapDialog(R.id.buttonOK)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, "Cash"), payment(screen))
        // The job confirmed again stores its bills unpaid; the server has the payment already.
        confirmJob(home)
        // Because a BILL_LIST was already shown, confirmJob also answered the delete question this
        // time.
        val again = sendSuccess("B2001")
        payCash(again, "1200")
        Host.waitFor("refused") { Host.message() == "บันทึกการชำระเงินไม่สำเร็จ" }
        // The refused payment leaves reference_2 empty and the payment choices still offered.
        assertEquals("", stored("B2001").reference_2)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.layoutPayment).visibility)
    }

    @Test
    fun qrPaymentIsRecordedWhenTheBankPageShowsItDone() {
        val home = driverWithJob()
        val screen = sendSuccess("B2002")
        screen.findViewById<View>(R.id.qrPayment).performClick()
        val open = Host.waitForStart(QrPaymentActivity::class.java)
        // The QR page is built from the caught intent, because Robolectric does not start
        // activities itself.
        val qr = Robolectric.buildActivity(QrPaymentActivity::class.java, open).setup().get()
        val web = shadowOf(qr.findViewById<WebView>(R.id.web))
        // The page's HTML is read only once a WebViewClient is set.
        Host.waitFor("the QR page") { web.webViewClient != null }
        // lastLoadDataWithBaseURL holds the HTML given to loadDataWithBaseURL. The amount appears
        // there as 350.5, the bill's 350.50 without its trailing zero, and the order id is checked
        // only by its prefix.
        val page = web.lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("data-apikey=\"pkey_test_epod_01\"") && page.contains("data-amount=\"350.5\"")
                && page.contains("data-order-id=\"order_prod_1_"))
        // The renderer loads the bank's done image once the customer has paid.
        web.webViewClient.onLoadResource(qr.findViewById(R.id.web), "https://kpaymentgateway.kasikornbank.com/ui/v2/assets/images/ic_popup_done.svg")
        // onLoadResource is called by hand with that image's address. The page then finishes with
        // result 2003 and the bill is recorded as QR Payment.
        Host.waitFor("the payment") { qr.isFinishing }
        assertEquals(2003, shadowOf(qr).resultCode)
        assertEquals("QR Payment", stored("B2002").reference_2)
        // The result is returned to SendSuccessActivity by hand, with the intent that started the
        // QR page.
        shadowOf(screen).receiveResult(open, 2003, null)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, "QR Payment"), payment(screen))
        // The server has it: the bill waits for a settlement.
        val bills = settlement(home).requireView().findViewById<RecyclerView>(R.id.recyclerBill)
        // Only B2002 has been paid, so it is the single bill waiting to be settled.
        Host.waitFor("the bill to settle") { bills.childCount == 1 }
        assertEquals("B2002", text(bills.getChildAt(0), R.id.billNo))
    }

    @Test
    fun settlementIsCreatedSignedAndUploaded() {
        File(StubFtpServer.root, "settlement").deleteRecursively() // left by an earlier run
        val home = driverWithJob()
        // Amounts are given as the cash dialog shows them; 1200 plus 350.50 makes the 1,550.50
        // checked below.
        for ((bill, amount) in listOf("B2001" to "1200", "B2002" to "350.50")) {
            payCash(sendSuccess(bill), amount)
            Host.waitFor("paid") { Host.message() == "บันทึกการชำระเงินเรียบร้อย" }
            Host.tapDialog(R.id.buttonOK)
        }
        // The page left before the server answers: the late answers find no page.
        Host.hurryThrough(home, R.id.menuSettlement, R.id.menuHome)
        val view = settlement(home).requireView()
        val bills = view.findViewById<RecyclerView>(R.id.recyclerBill)
        // Exactly two rows after the hurried page changes, in bill order.
        Host.waitFor("the bills to settle") { bills.childCount == 2 }
        assertEquals(listOf("B2001", "B2002"), (0..1).map { text(bills.getChildAt(it), R.id.billNo) })
        view.findViewById<View>(R.id.createSettlement).performClick()
        // createSettlement asks first, and the question is read before anything is confirmed.
        assertEquals("คุณต้องสร้างใบนำส่งเงินเข้าศูนย์ใช่หรือไม่", Host.message())
        Host.tapDialog(R.id.buttonConfirm)
        Host.waitFor("created") { Host.message() == "สร้างใบนำส่งเงินเข้าศูนย์เรียบร้อย" }
        Host.tapDialog(R.id.buttonOK)
        Host.waitFor("the settlement") { view.findViewById<View>(R.id.settlementView).visibility == View.VISIBLE }
        // Each test starts a fresh backend, so the first settlement is numbered ST, then today as
        // yyyyMMdd, then 0001.
        val number = "ST" + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()) + "0001"
        // The total is shown with a thousands comma and two decimals.
        assertEquals(listOf(number, "1,550.50"), listOf(text(view, R.id.settlementNo), text(view, R.id.settlementAmount)))
        // The date shows the Buddhist-era year, the Gregorian year plus 543, so 2000 would show as
        // 2543.
        assertTrue(text(view, R.id.createDate).contains(" " + (SimpleDateFormat("yyyy", Locale.US).format(Date()).toInt() + 543)))
        val settled = view.findViewById<RecyclerView>(R.id.recyclerSettlementBill)
        Host.waitFor("its bills") { settled.childCount == 2 }
        // Row 1 is B2002, with its amount given to two decimals.
        assertEquals("•  จำนวนเงิน : 350.50", text(settled.getChildAt(1), R.id.codAmount))
        // The driver signs; the signature goes to the folder the server names. The FTP server
        // down, the settlement is not taken as saved.
        Host.withoutFtp {
            // This button opens the dialog holding the signature pad.
            view.findViewById<View>(R.id.showSettlementBarcode).performClick()
            sign(Host.dialog()!!.findViewById(R.id.signature_pad))
            Host.tapDialog(R.id.buttonConfirm)
            // With the FTP server down, the failure message follows and the settlement is not
            // taken as saved, so the same button works again below.
            Host.waitFor("the failure") { Host.message() == "บันทึกส่งเงินเข้าศูนย์ไม่สำเร็จ\nกรุณาลองใหม่อีกครั้ง" }
            Host.tapDialog(R.id.buttonOK)
        }
        view.findViewById<View>(R.id.showSettlementBarcode).performClick()
        val pad = Host.dialog()!!.findViewById<SignaturePad>(R.id.signature_pad)
        sign(pad)
        // isEmpty being false shows that the synthetic stroke reached the pad.
        assertFalse(pad.isEmpty)
        Host.tapDialog(R.id.buttonConfirm)
        Host.waitFor("saved") { Host.message() == "บันทึกส่งเงินเข้าศูนย์เรียบร้อย" }
        // The signature is written as a JPEG named after the settlement number in the app's
        // external pictures folder, and the upload must match it byte for byte.
        val signature = File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$number.jpg").readBytes()
        val uploaded = File(StubFtpServer.root, "settlement/$number.jpg")
        assertTrue(uploaded.readBytes().contentEquals(signature))
        // 600 by 240 is the size sign() lays the pad out at, so the image keeps the pad's size.
        assertEquals(listOf(600, 240), ImageIO.read(uploaded).let { listOf(it.width, it.height) })
        Host.tapDialog(R.id.buttonOK)
        // With both bills settled, the page shows its empty state.
        Host.waitFor("nothing left to settle") { view.findViewById<View>(R.id.notFoundView).visibility == View.VISIBLE }
    }

    @Test
    fun settlementBarcodeShowsTheNumberAsCode128() {
        // No job or permissions are needed; the dialog is built directly with a fixed number.
        Host.loggedIn("drv002", "E002", 1)
        val home = Host.launch(HomeActivity::class.java)
        DialogSettlementBarcode(home, "ST202612170001").show()
        val dialog = Host.dialog()!!
        assertEquals("ST202612170001", text(dialog.window!!.decorView, R.id.settlementNo))
        val bitmap = (dialog.findViewById<ImageView>(R.id.imageBarcode).drawable as BitmapDrawable).bitmap
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // HybridBinarizer turns the pixels into black and white, and MultiFormatReader must find
        // Code 128 carrying the same text.
        val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(listOf("ST202612170001", BarcodeFormat.CODE_128), listOf(result.text, result.barcodeFormat))
    }

    /** drv002 on the bill list of its confirmed job JOB2026120002 (B2001 and B2002, both COD). */
    private fun driverWithJob(): HomeActivity {
        Host.grantPermissions()
        Host.loggedIn("drv002", "E002", 1)
        // HomeActivity is launched first; confirmJob then stores the job's bills.
        return Host.launch(HomeActivity::class.java).also { confirmJob(it) }
    }

    private fun confirmJob(home: HomeActivity) {
        // Captured before scanning, so the final wait can tell a new BILL_LIST from the one
        // already shown.
        val before = home.supportFragmentManager.findFragmentByTag("BILL_LIST")
        home.findViewById<View>(R.id.menuScan).performClick()
        Host.waitFor { (home.supportFragmentManager.findFragmentByTag("SCAN_JOB") as ScanFragment?)?.view != null }
        val scan = home.supportFragmentManager.findFragmentByTag("SCAN_JOB")!!.requireView()
        scan.findViewById<EditText>(R.id.editSearchJobNo).setText("JOB2026120002")
        // The wait gives the job lookup time to finish; the tap comes only once confirm is
        // enabled.
        Host.waitFor("the job") { scan.findViewById<View>(R.id.buttonConfirm).isEnabled }
        scan.findViewById<View>(R.id.buttonConfirm).performClick()
        // With bills stored, the app first asks to delete them.
        if (before != null) Host.tapDialog(R.id.buttonConfirm)
        // This confirm is tapped every time; with bills stored, it comes after the delete
        // question.
        Host.tapDialog(R.id.buttonConfirm)
        // Passes only for a different fragment instance that has a view, so the old list is not
        // mistaken for the new one.
        Host.waitFor("the bill list") { home.supportFragmentManager.findFragmentByTag("BILL_LIST")?.let { it !== before && it.view != null } == true }
    }

    private fun settlement(home: HomeActivity): SettlementFragment {
        home.findViewById<View>(R.id.menuSettlement).performClick()
        Host.waitFor { home.supportFragmentManager.findFragmentByTag("SETTLEMENT")?.view != null }
        return home.supportFragmentManager.findFragmentByTag("SETTLEMENT") as SettlementFragment
    }

    /**
     * The stored bill goes to SendSuccessActivity as the BILL extra, read from the database at
     * call time.
     */
    private fun sendSuccess(billNo: String) =
        Host.launch(SendSuccessActivity::class.java, Intent().putExtra("BILL", stored(billNo)))

    /** Taps the cash button and confirms the amount shown. */
    private fun payCash(screen: SendSuccessActivity, amount: String) {
        screen.findViewById<View>(R.id.cashPayment).performClick()
        // The dialog's amount must match before confirming, so a wrong amount fails here rather
        // than being paid.
        assertEquals(amount, text(Host.dialog()!!.window!!.decorView, R.id.codAmount))
        Host.tapDialog(R.id.buttonConfirm)
    }

    /**
     * Order: success layout, payment layout, update button, then the payment type text.
     */
    private fun payment(screen: SendSuccessActivity) = listOf(screen.findViewById<View>(R.id.layoutPaymentSuccess).visibility,
        screen.findViewById<View>(R.id.layoutPayment).visibility, screen.findViewById<View>(R.id.buttonUpdate).visibility,
        text(screen.window.decorView, R.id.textPaymentType))

    /** The user draws a stroke across the pad (laid out at its size on the screen). */
    private fun sign(pad: SignaturePad) {
        // Measured and laid out by hand at 600 by 240, so the touch points below fall inside the
        // pad.
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY))
        pad.layout(0, 0, 600, 240)
        var t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 120f, 0))
        // Moves every 20 pixels from x 40 to 580. y alternates between 120 and 140, since x % 40
        // is 0 or 20, and the event time grows with x.
        for (x in 40..580 step 20) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x.toFloat(), 120f + (x % 40), 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 580f, 120f, 0))
    }

    /**
     * first() throws if no bill with this number is stored with status NONE, which fails the test
     * at that point.
     */
    private fun stored(billNo: String) = BillData(Host.app).getBillByStatus("NONE").first { it.bill_no == billNo }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
