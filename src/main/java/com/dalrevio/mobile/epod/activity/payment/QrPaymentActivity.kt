/*
 * Runs a cash-on-delivery QR payment for one bill, handed in as a serialized extra, through a
 * chain of callbacks: fetch API keys, generate a QR order, register it with the backend, then show
 * it in a WebView. Each step starts the next only when its response succeeds; any failure shows an
 * error dialog whose button closes the screen. Once the WebView loads the payment page's done icon
 * and nothing else loads for two seconds, the backend is told the bill is paid. The local record
 * is then updated and the result is returned to the caller.
 */
package com.dalrevio.mobile.epod.activity.payment

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.api.resposnse.KbankApiKeyResponse
import com.dalrevio.mobile.epod.constance.ResultCode
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.helper.Device
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.request.CreateCodQrCodeByKbank
import com.mellator.qr.api.model.GenerateQrResponse
import com.mellator.qr.repository.KbankApiRepository

import kotlinx.android.synthetic.main.activity_qr_payment.*

import service.library.app.Dialog
import service.library.app.widget.HeaderToolbarLayout

class QrPaymentActivity : BaseActivity() {

    /**
     * Read from the "BILL" extra in initializeObject; the activity must be started with a Bill
     * there, or the cast fails.
     */
    private lateinit var bill: Bill
    /**
     * Holds the most recent URL seen by onLoadResource, so a delayed check can tell whether
     * anything else loaded after the done icon.
     */
    private var lastLoadResource = ""

    /**
     * Matched against loaded URLs to detect page readiness and completion; also the source of the
     * payment script.
     */
    private val prefixWeb = "https://kpaymentgateway.kasikornbank.com"
    private val prefixService = "https://kpaymentgateway-services.kasikornbank.com"
        /**
         * Set only by callKbankApiKey; callGenerateQR uses its secretKey and showQr its publicKey,
         * so both must run after it succeeds.
         */
        lateinit var keyResponse: KbankApiKeyResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_payment)
    }

    override fun initializeObject() {
        super.initializeObject()
        intent.getSerializableExtra("BILL").also {
            bill = it as Bill
        }
    }

    override fun initializeView() {
        super.initializeView()
        web.webChromeClient = WebChromeClient()

        web.settings.apply {
            javaScriptEnabled = true
        }

        header.setOnHeaderClickListener(object : HeaderToolbarLayout.OnHeaderClickListener {
            override fun onHeaderLeftClick() {
                onBackPressed()
            }

            override fun onHeaderRightClick() {

            }

        })

        "กำลังตรวจสอบข้อมูล...".also {
            textProcess.text = it
        }
        // Starts the whole chain: callKbankApiKey, callGenerateQR, createQrCodeCOD, showQr, then
        // paymentCOD.
        callKbankApiKey()
    }

    private fun callKbankApiKey() {
        EpodApiRepository.getInstance(this@QrPaymentActivity).callGetKbankApiKey {
            if (it != null) {
                keyResponse = it
                callGenerateQR()
            } else {
                "ไม่สามารถสร้าง QR Code ได้".also { text ->
                    showError(text, object : Dialog.OnClickListener {
                        override fun onClick() {
                            finishAnim()
                        }

                    })
                }
            }
        }
    }

    fun callGenerateQR() {
        KbankApiRepository.getInstance(this@QrPaymentActivity)
            .callGenerateQR(keyResponse.secretKey, bill.cod_amount, "create by epod", "${bill.bill_no}") {
                if (it != null) {
                    createQrCodeCOD(it)
                } else {
                    "ไม่สามารถสร้าง QR Code ได้".also { text ->
                        showError(text, object : Dialog.OnClickListener {
                            override fun onClick() {
                                finishAnim()
                            }

                        })
                    }
                }
            }
    }

    fun createQrCodeCOD(qrResponse: GenerateQrResponse) {
        val pref = PreferencesManager(this@QrPaymentActivity)
        val kbank = CreateCodQrCodeByKbank(
            bill.bill_no, bill.job_no, Device.getDeviceID(this@QrPaymentActivity),
            pref.employeeUserName(), pref.employeeId(), pref.employeeName(), pref.licenseVehicle(), qrResponse
        )
        EpodApiRepository.getInstance(this@QrPaymentActivity).callCreateCodQrCodeByKbank(
            kbank
        ) {
            // A non-null response is not enough; the backend's return_code must also equal
            // Status.SUCCESS.
            if (it != null && it.return_code == Status.SUCCESS) {
                // Shows the generator's own response, not the backend's reply, so the page's
                // amount and order id match the generated QR.
                showQr(qrResponse)
            } else {
                "ไม่สามารถสร้าง QR Code ได้".also { text ->
                    showError(text, object : Dialog.OnClickListener {
                        override fun onClick() {
                            finishAnim()
                        }

                    })
                }
            }
        }
    }

    fun showQr(qrResponse: GenerateQrResponse) {
        "กำลังสร้าง QR Code...".also {
            textProcess.text = it
        }
        // The script tag's data attributes carry the public key, amount and order id; the page is
        // built from these alone.
        val html = "<html>\n" +
                "<body>" +
                "<form method=\"POST\" action=\"/checkout\"> " +
                "<script type=\"text/javascript\" src=\"$prefixWeb/ui/v2/kpayment.min.js\" " +
                "data-apikey=\"${keyResponse.publicKey}\" " +
                "data-amount=\"${qrResponse.amount}\" " +
                "data-payment-methods=\"qr\" " +
                "data-order-id=\"${qrResponse.id}\"> " +
                "</script>" +
                "</form>" +
                "</body>\n" +
                "</html>"
        web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "")
        web.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String) {

                lastLoadResource = url
                super.onLoadResource(view, url)
                // Each index page load posts its own task, so the loading view is swapped for the
                // WebView 10000 ms after every match.
                if (url.contains("$prefixWeb/ui/v2/index.html")) {
                    Handler().postDelayed({
                        loading.visibility = View.GONE
                        web.visibility = View.VISIBLE
                    },10000)
                } else if (url == "$prefixWeb/ui/v2/assets/images/ic_popup_done.svg") {
                    Handler().postDelayed({
                        // Example: the done icon loads at t=0; if another resource loads at t=1s,
                        // lastLoadResource changes and the 2000 ms check skips payment.
                        if (lastLoadResource == "$prefixWeb/ui/v2/assets/images/ic_popup_done.svg"
                            || lastLoadResource.contentEquals("$prefixService/qr/v2/qrnotification/ws-notification/")) {
                            paymentCOD(qrResponse)
                        }
                    },2000)
                }
            }

            override fun onPageFinished(view: WebView?, url: String) {
                super.onPageFinished(view, url)
                if (url.contains("about:blank")) {
                    // Simulate a tap at a fixed position in the web view
                    Handler().postDelayed({
                        val now = SystemClock.uptimeMillis()
                        // Down and up share one timestamp, so the tap has zero duration and no
                        // meta keys.
                        var event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 199f, 47f, 0)
                        web.dispatchTouchEvent(event)
                        event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 199f, 47f, 0)
                        web.dispatchTouchEvent(event)
                    }, 5000)
                }
            }
        }
    }

    fun paymentCOD(qrResponse: GenerateQrResponse) {
        // Hiding the back button also disables onBackPressed, so the user can't leave while the
        // payment update is in flight.
        header.btn_left.visibility = View.GONE
        EpodApiRepository.getInstance(this@QrPaymentActivity).callUpdateKbankPaymentCOD(
            bill.bill_no,
            qrResponse.id
        ) { response ->
            // The bill is paid only once the server has recorded the payment.
            if (response != null && response.return_code == Status.SUCCESS) {
                // The local bill is marked paid only after the server confirms, keyed by bill_id
                // rather than bill_no.
                BillData(this).updatePaymentByQrCode(bill.bill_id)
                setResult(ResultCode.QR_PAYMENT_SUCCESS)
                finish()
            } else {
                // On failure the back button returns, so the user can leave; the QR page stays
                // loaded.
                header.btn_left.visibility = View.VISIBLE
                showError(getString(R.string.text_save_fail))
            }
        }

    }

    override fun finish() {
        // Every finish, including the one after a successful payment, is routed through
        // finishAnim.
        finishAnim()
    }

    override fun onBackPressed() {
        // The button's visibility acts as the lock: back works unless paymentCOD has hidden it.
        if (header.btn_left.visibility != View.GONE) {
            super.onBackPressed()
        }
    }
}
