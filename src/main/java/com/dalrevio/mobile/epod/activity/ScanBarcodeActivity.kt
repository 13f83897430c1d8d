/*
 * Shows a camera barcode scanner and returns the decoded text to the caller as the SCAN_RESULT
 * extra with RESULT_OK. The camera starts in onResume using the flash and autofocus fields and
 * stops in onPause. The scanner view calls handleResult once it reads a code.
 */
package com.dalrevio.mobile.epod.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import com.google.zxing.Result
import com.dalrevio.mobile.epod.R

import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanBarcodeActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    private val FLASH_STATE = "FLASH_STATE"
    private val AUTOFOCUS_STATE = "AUTOFOCUS_STATE"
    private var mScannerView: ZXingScannerView? = null
    private var mFlash = false
    private var mAutofocus = true
    private var resultText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_barcode)
        mScannerView = ZXingScannerView(this)
        findViewById<FrameLayout>(R.id.content_frame).addView(mScannerView)
    }

    public override fun onResume() {
        super.onResume()
        // Registering the handler again on each resume is what routes decoded results to
        // handleResult.
        mScannerView?.setResultHandler(this)
        mScannerView?.setAspectTolerance(0.2f)
        mScannerView?.flash = mFlash
        mScannerView?.setAutoFocus(mAutofocus)
        mScannerView?.startCamera()
    }

    public override fun onPause() {
        super.onPause()
        mScannerView?.stopCamera()
    }

    public override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        state?.putBoolean(FLASH_STATE, mFlash)
        state?.putBoolean(AUTOFOCUS_STATE, mAutofocus)
    }

    override fun handleResult(rawResult: Result?) {
        // The preview resumes before the null check, so a null result keeps scanning.
        mScannerView?.resumeCameraPreview(this)
        if (rawResult == null)
            return
        mScannerView?.stopCamera()
        this.resultText = rawResult.text
        var intent: Intent = Intent()
        intent.putExtra("SCAN_RESULT", resultText)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
