/*
 * Shows a settlement number both as text and as a CODE_128 barcode image in a full-screen dialog,
 * and draws the barcode once in the constructor. ZXing's MultiFormatWriter builds a bit matrix
 * from the number, and BarcodeEncoder turns that matrix into a bitmap for the image view. A
 * WriterException leaves the image empty while the text still shows.
 */
package app.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.dalrevio.mobile.epod.R
import com.journeyapps.barcodescanner.BarcodeEncoder
import service.library.app.widget.TextViewCustom

class DialogSettlementBarcode constructor(context: Context, val settlemtNo: String) : Dialog(context) {

    init {
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_settlement_barcode)

        val textSettlementNo = findViewById<TextViewCustom>(R.id.settlementNo)
        textSettlementNo.text = settlemtNo

        val multiFormatWriter = MultiFormatWriter()
        try {
            // The requested matrix is 1500 wide by 500 high, a wide shape that suits a linear
            // code; the encoded content is the same string shown as text above.
            val bitMatrix = multiFormatWriter.encode(settlemtNo, BarcodeFormat.CODE_128, 1500,500)
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            val imageBarcode = findViewById<ImageView>(R.id.imageBarcode)
            imageBarcode.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            // Only the encode and bitmap steps sit in the try, so a failure there skips setting
            // the image but keeps the dialog usable.
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        super.dismiss()
        gc()
    }

    override fun show() {
        super.show()
        // After show(), the window is sized to fill the screen in both directions, which gives the
        // barcode the full display width.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
