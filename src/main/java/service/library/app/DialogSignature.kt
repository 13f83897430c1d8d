/*
 * Shows a full-screen, untitled dialog with a signature pad and cancel and confirm buttons. On
 * confirm, the pad's bitmap is flattened onto white and written as a JPEG in the app's external
 * pictures folder, and the listener receives that file. Cancel reports onCancel and then closes
 * the dialog. Confirm closes the dialog only when saving succeeded, and every dismiss also asks
 * the runtime to collect garbage.
 */
package service.library.app

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.github.gcacace.signaturepad.views.SignaturePad
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import service.library.R
import service.library.app.widget.ButtonCustom

class DialogSignature(context: Context, var photo_name: String, var onSignatureListener: OnSignatureListener) : Dialog(context) {

    /**
     * Assigned inside saveSignature before onSuccess reads it, so reading it before any confirm
     * would throw.
     */
    private lateinit var filePhoto: File

    init {
        // Window features must be requested before setContentView, so this order is required.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_signature)
        findViewById<ButtonCustom>(R.id.buttonCancel).setOnClickListener {
            onSignatureListener.onCancel()
            dismiss()
        }
        findViewById<ButtonCustom>(R.id.buttonConfirm).setOnClickListener {
            val mSignaturePad = findViewById<SignaturePad>(R.id.signature_pad)
            val signatureBitmap = mSignaturePad.signatureBitmap
            // If saving fails, the listener is not called and the dialog stays open, so the user
            // can press confirm again.
            if (saveSignature(signatureBitmap)) {
                onSignatureListener.onSuccess(filePhoto)
                dismiss()
            }
        }
    }

    // Writes the signature onto a white background and saves it as a JPEG.
    private fun saveSignature(signature: Bitmap): Boolean {
        return try {
            val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // Each save with the same photo_name overwrites the earlier file.
            val fileName = "$photo_name.jpg"
            filePhoto = File(directory, fileName)
            val bitmap = Bitmap.createBitmap(signature.width, signature.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // JPEG has no alpha channel, so filling with white first keeps the pad's transparent
            // pixels from turning into something other than white.
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(signature, 0F, 0F, null)
            val fos = FileOutputStream(filePhoto)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            fos.close()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    override fun show() {
        super.show()
        // The layout is set after super.show() so it applies to the window now on screen: full
        // width, height fitted to the content.
        window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun dismiss() {
        super.dismiss()
        gc()
    }

    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }

    /**
     * The caller supplies these callbacks: the saved file on success, or a cancel notice.
     */
    interface OnSignatureListener {
        fun onSuccess(image: File)
        fun onCancel()
    }
}
