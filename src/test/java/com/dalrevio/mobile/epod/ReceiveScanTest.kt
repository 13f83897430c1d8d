/*
 * Drives the receive-scan screen that HomeActivity opens from its drawer, and feeds decoded labels
 * straight into the scanner's result handler instead of using the camera. Setup logs a driver in,
 * grants permissions, supplies a location fix, opens the screen and keeps the
 * TruckManifestScanLayout in scan, which every helper searches. Each test first decodes a manifest
 * code so its bills load. It then decodes box labels and checks the counters, the bill rows and
 * which of the layout's two MediaPlayers is started. Upload tests go through the confirm dialog
 * and read the failed-bill summary through failedBills.
 */
package com.dalrevio.mobile.epod

import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import th.co.dalrevio.pascaltracking.view.TruckManifestScanLayout
import th.co.dalrevio.pascaltracking.R as TR
import service.library.R as LR

/** Job 19: the truck-manifest receive scan from the drawer's menuReceiveScan, against the stub server. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen: the bill list lies below the camera
class ReceiveScanTest {

    /**
     * Set in openReceiveScan before each test. The helpers search only inside this layout, so
     * views of the drawer or of other home pages are never matched.
     */
    private lateinit var scan: TruckManifestScanLayout

    @Before
    fun openReceiveScan() {
        // The device plays the two tones (long enough to still be playing when checked).
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> MediaInfo(600_000, 0) }
        // Login state, permissions and a location fix are all put in place before the launch, so
        // HomeActivity finds them as it starts.
        Host.loggedIn("drv001", "E001", 1)
        Host.grantPermissions()
        Host.locationFix()
        val home = Host.launch(HomeActivity::class.java)
        home.findViewById<View>(R.id.menuReceiveScan).performClick()
        // The layout appears some time after the click, so the test waits for it. Without the wait
        // the lookup on the next line could return null into the non-null lateinit field.
        Host.waitFor("receive scan") { home.findViewById<TruckManifestScanLayout>(R.id.truckScan) != null }
        scan = home.findViewById(R.id.truckScan)
    }

    @Test
    fun manifestCodeLoadsItsBillsAndAnUnknownCodeShowsNotFound() {
        // DOC0001 holds two bills, TB100 with two boxes and TB200 with three. The amount is
        // therefore 2 + 3 = 5, and each row starts at 0 received.
        decode("DOC0001")
        assertEquals("DOC0001", text(TR.id.truck))
        assertTrue(text(TR.id.site).endsWith("กรุงเทพ"))
        assertEquals("5", text(TR.id.amount))
        assertEquals(listOf("TB100 0/2", "TB200 0/3"), rows())
        // A known manifest starts the correct tone, and the media info set in setup keeps that
        // player STARTED long enough to check it.
        assertTrue(playing(scan.media_correct))

        decode("DOC9999")
        // An unknown code brings up a confirm dialog. Confirming it sends the bill lookup, and the
        // wait ends once that dialog is no longer showing.
        Host.dialog()!!.findViewById<View>(LR.id.buttonConfirm).performClick()
        Host.waitFor("GetBill answer") { !Host.dialog()!!.isShowing }
        assertEquals(View.VISIBLE, view(TR.id.layoutNotFound).visibility)
        assertEquals(View.GONE, view(TR.id.layoutTruck).visibility)
        // No manifest is loaded any more: a box label of the old one counts nowhere.
        decode("TB200002")
        // TB200002 belongs to DOC0001, yet the count stays 0 because the unknown code cleared the
        // loaded manifest.
        assertEquals("0", text(TR.id.boxscan))
    }

    @Test
    fun boxLabelsRaiseTheirBillsCountAndTurnGreenWhenComplete() {
        decode("DOC0001")
        decode("TB200002")
        // The same label a second time raises the count only once and does not start the incorrect
        // tone, as the next three assertions show.
        decode("TB200002")
        assertEquals("1", text(TR.id.boxscan))
        assertEquals(listOf("TB100 0/2", "TB200 1/3"), rows())
        assertFalse(playing(scan.media_incorrect))

        // This label matches no bill of the manifest, so it starts the incorrect tone and leaves
        // the count at 1.
        decode("XX999001")
        assertTrue(playing(scan.media_incorrect))
        assertEquals("1", text(TR.id.boxscan))

        // After these four labels every box is in: 1 + 4 = 5, so TB100 reads 2/2 and TB200 reads
        // 3/3.
        for (label in listOf("TB100001", "TB100002", "TB200001", "TB200003")) decode(label)
        assertEquals("5", text(TR.id.boxscan))
        assertEquals(listOf("TB100 2/2", "TB200 3/3"), rows())
        // The box-count panel turns to the colorGreenUnSelect colour. The cast fails if its
        // background is anything other than a ColorDrawable.
        assertEquals(Host.app.getColor(TR.color.colorGreenUnSelect), (view(TR.id.layoutBoxScan).background as ColorDrawable).color)
    }

    @Test
    fun tappedBillShowsEachBoxState() {
        decode("DOC0001")
        decode("TB200002")
        // Position 1 is TB200, the second row in list order.
        tapRow(1)
        val dialog = Host.dialog()!!
        assertEquals("TB200", dialog.findViewById<TextView>(TR.id.bill_no).text.toString())
        val boxes = dialog.findViewById<RecyclerView>(TR.id.recyclerBox)
        val states = (0 until boxes.childCount).map { boxes.getChildAt(it).findViewById<TextView>(TR.id.status).text.toString() }
        // Box states in label order: only TB200002 was scanned, so only the middle box shows the
        // received state.
        assertEquals(listOf("ยังไม่รับ", "รับแล้ว", "ยังไม่รับ"), states)
        dialog.findViewById<View>(TR.id.close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateUploadsAfterAWarningAndRetryResendsOnlyTheFailedBills() {
        // closeCamera releases the camera instance and shows openCamera, and openCamera creates a
        // new one. decode still works afterwards because it reads the handler from the current
        // BarcodeView.
        view(TR.id.closeCamera).performClick()
        assertNull(camera().cameraInstance)
        assertEquals(View.VISIBLE, view(TR.id.openCamera).visibility)
        view(TR.id.openCamera).performClick()
        assertNotNull(camera().cameraInstance)
        assertEquals(View.VISIBLE, view(TR.id.closeCamera).visibility)

        decode("DOC0001")
        decode("TB100001")
        // update asks for confirmation before posting the receive. The wait ends when the success
        // dialog's OK button is shown.
        view(TR.id.update).performClick()
        Host.dialog()!!.findViewById<View>(LR.id.buttonConfirm).performClick()
        Host.waitFor("receive saved") { Host.dialog()?.findViewById<View>(LR.id.buttonOK)?.isShown == true }
        Host.dialog()!!.findViewById<View>(LR.id.buttonOK).performClick()
        // A successful save returns the screen to the not-found state with update disabled, so the
        // same boxes cannot be sent again.
        assertEquals(View.VISIBLE, view(TR.id.layoutNotFound).visibility)
        assertFalse(view(TR.id.update).isEnabled)

        // TB100001 is already received, so the server refuses it and takes TB200001.
        decode("DOC0001")
        decode("TB100001")
        decode("TB200001")
        view(TR.id.update).performClick()
        Host.dialog()!!.findViewById<View>(LR.id.buttonConfirm).performClick()
        // The server refuses TB100, whose box was saved in the first round, and accepts TB200, so
        // the summary lists only TB100.
        assertEquals(listOf("TB100"), failedBills())
        // The summary's own update button resends only the failed bill. It is refused again, so
        // the list is still TB100.
        Host.dialog()!!.findViewById<View>(TR.id.update).performClick()
        assertEquals(listOf("TB100"), failedBills())
        // cancel closes the summary and clears the screen, the same as after a save.
        Host.dialog()!!.findViewById<View>(TR.id.cancel).performClick()
        assertEquals(View.VISIBLE, view(TR.id.layoutNotFound).visibility)
    }

    @Test
    fun summaryListsEveryFailedBillEvenOneContainedInAnother() {
        // PT001 is a prefix of PT0012, and the labels PT0012001 and PT0012002 begin with both bill
        // numbers. The summary must still list each bill once, in this order.
        decode("DOC0002")
        for (label in listOf("PT0012001", "PT0012002", "PT001001")) decode(label)
        view(TR.id.update).performClick()
        assertEquals(listOf("PT0012", "PT001"), failedBills())
    }

    /** The device's decoder hands a decoded label to the scanner, as its decoder thread does. */
    private fun decode(text: String) {
        // resultHandler is private to BarcodeView, so reflection reads it. Posting
        // zxing_decode_succeeded with a BarcodeResult to it runs the same path that a decode from
        // the camera thread takes.
        val field = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }
        val handler = field.get(camera()) as Handler
        // The ZXing Result carries only the text and the CODE_128 format; its raw bytes, points
        // and source image are all null.
        val result = BarcodeResult(Result(text, null, null, BarcodeFormat.CODE_128), null)
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget()
        // Waits until no ProgressDialog is showing, so a scan that asks the server has its answer
        // applied before the caller asserts. Other dialogs do not hold the wait.
        Host.waitFor("scan of $text") { Host.dialog()?.let { it !is android.app.ProgressDialog || !it.isShowing } ?: true }
    }

    /**
     * The DecoratedBarcodeView wraps the BarcodeView that owns both the result handler and the
     * camera instance.
     */
    private fun camera(): BarcodeView = scan.findViewById<DecoratedBarcodeView>(TR.id.barcodeView).barcodeView

    private fun view(id: Int): View = scan.findViewById(id)

    private fun text(id: Int) = scan.findViewById<TextView>(id).text.toString()

    private fun rows(): List<String> {
        val list = scan.findViewById<RecyclerView>(TR.id.recyclerBill)
        // Waits for any pending layout, so the attached children match the adapter's current data.
        Host.waitFor { !list.isLayoutRequested }
        // Each attached row reads as the bill number, a space and the received count, for example
        // "TB200 1/3". Only attached rows are read, so the screen qualifier has to leave room for
        // them.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(TR.id.bill).text.toString() + " " + it.findViewById<TextView>(TR.id.receive).text }
    }

    private fun tapRow(position: Int) {
        // Called only for its layout wait, so the row at position has bounds to tap.
        rows()
        val list = scan.findViewById<RecyclerView>(TR.id.recyclerBill)
        val row = list.getChildAt(position)
        // The row is tapped at its centre. A DOWN and an UP at the same time go to the
        // RecyclerView, so the row's click handling runs as it would for a finger.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        Host.waitFor("bill dialog") { Host.dialog()?.findViewById<View>(TR.id.recyclerBox) != null }
    }

    /** Waits for the receive-error dialog and reads its list of failed bills and its count. */
    private fun failedBills(): List<String> {
        // A showing dialog that also has a cancel view is the summary, which tells it apart from
        // the confirm and progress dialogs.
        Host.waitFor("receive summary") { Host.dialog()?.isShowing == true && Host.dialog()!!.findViewById<View>(TR.id.cancel) != null }
        val dialog = Host.dialog()!!
        val list = dialog.findViewById<RecyclerView>(TR.id.recyclerBill)
        Host.waitFor { !list.isLayoutRequested }
        val bills = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(TR.id.bill).text.toString() }
        // The message must carry the same count as the rows; for example, PT0012 and PT001 give a
        // count of 2.
        assertEquals("รายการรับสินค้าไม่สำเร็จ ${bills.size} บิล", dialog.findViewById<TextView>(TR.id.message).text.toString())
        return bills
    }

    /**
     * A player counts as playing only in the STARTED state, so one that was never started or has
     * stopped reads false.
     */
    private fun playing(player: MediaPlayer) = shadowOf(player).state == ShadowMediaPlayer.State.STARTED
}
