/*
 * Shows a confirmation screen for one bill: a delivery, or a pickup when bill_type is "GR". It
 * collects a photo, the recipient name, an optional second SIM serial, the product delivery state
 * and, for COD bills, the payment. The Bill arrives as the "BILL" extra in initializeObject, and
 * initializeView reads it from there. Pressing update runs validate, then asks for a location fix
 * behind a progress dialog; onLocationConnect stores the coordinates and calls updateData, which
 * checks the device date and saves through BillData and ProductLayout. QR or cash payment ends in
 * checkPaymentCod, which rereads the stored payment status.
 */
package com.dalrevio.mobile.epod.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.payment.QrPaymentActivity
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.constance.ResultCode
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.utils.CallUtils
import com.dalrevio.mobile.epod.view.ProductLayout
import app.view.DialogPaymentCodCash
import kotlinx.android.synthetic.main.activity_send_success.*
import service.library.app.Dialog
import service.library.app.DialogCreate
import service.library.app.view.TakePhotoView
import service.library.app.widget.ButtonCustom
import service.library.app.widget.HeaderToolbarLayout
import service.library.service.LocationServicesApi

/**
 * Acts as its own TakePhotoView and LocationServicesApi listener. The photo callbacks are empty,
 * so photo state is read later through takePhoto.isPhotoSuccess in validate.
 */
class SendSuccessActivity : BaseActivity(), TakePhotoView.OnTakePhotoListener, LocationServicesApi.LocationCallback {
    /**
     * Takes no action on a mock-location report: the progress dialog is not dismissed here and no
     * error is shown.
     */
    override fun onMockLocation() {
        // Do nothing
    }

    private lateinit var bill: Bill
    private lateinit var dialog: ProgressDialog
    private lateinit var location: LocationServicesApi
    /**
     * Set only in onLocationConnect and 0.0 until then; updateData writes both into the bill as
     * strings.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_success)
    }

    override fun initializeObject() {
        super.initializeObject()
        dialog = DialogCreate.ProgressDialog(this)
        // The cast to non-null Bill throws if the "BILL" extra is missing or holds another type,
        // so callers must always supply it.
        bill = intent.getSerializableExtra("BILL") as Bill

        // Only created here; the connection starts later, when location() calls
        // connectWithoutDelay.
        location = LocationServicesApi(this, this).create()
    }

    override fun initializeView() {
        super.initializeView()
        header.setOnHeaderClickListener(object : HeaderToolbarLayout.OnHeaderClickListener {
            override fun onHeaderLeftClick() {
                onBackPressed()
            }

            override fun onHeaderRightClick() {
            }

        })

        textBillNo.text = bill.bill_no
        textBoxAmount.text = bill.box_amount
        textBillType.text = bill.job_type
        when (bill.job_type) {
            "E" -> textBillType.setTextColor(resources.getColor(R.color.color_type_e))
            "N" -> textBillType.setTextColor(resources.getColor(R.color.color_type_n))
            "R" -> textBillType.setTextColor(resources.getColor(R.color.color_type_r))
            else -> textBillType.setTextColor(resources.getColor(R.color.color_type_default))
        }
        textPaymentType.text = bill.reference_2

        // toFloatOrNull returns null for blank or non-numeric text. For example, "" and "abc" give
        // null and "0.00" gives 0f, and all three count as no COD: update is shown at once and the
        // payment panel is hidden. "150" gives 150f, which shows the payment panel and hides
        // update until a payment is found.
        val amount = bill.cod_amount.toFloatOrNull()

        if (amount == null || amount == 0f) {

            buttonUpdate.visibility = View.VISIBLE
            layoutPayment.visibility = View.GONE

        } else {

            textCOD.text = "${Utils.displayCurrencyFormat(amount.toString())} บาท"
            // This branch is reached only with a parsed non-zero amount, so cod_amount is not
            // blank here and both layouts become visible.
            val visibleCOD = if (bill.cod_amount.isNotBlank()) View.VISIBLE else View.GONE
            layoutCOD.visibility = visibleCOD
            layoutPrice.visibility = visibleCOD

            layoutPayment.visibility = View.VISIBLE

            buttonUpdate.visibility = View.GONE
        }

        useSimSecond.setOnCheckedChangeListener { buttonView, isChecked ->
            layoutSimSecond.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        val textChangedListener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Typing text that contains "***" replaces the whole field with a fixed label.
                // That setText fires this watcher again, but the new text has no "***", so the
                // replacement does not repeat.
                if (s.toString().contains("***")) {
                    receiveName.setText("ลายเซ็น")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }

        receiveName.addTextChangedListener(textChangedListener)

        val simMain = bill.invoice_no
        // The match is case-insensitive. Only the part between the first and second colon is
        // shown, so invoice_no is expected as "label:number"; with no colon no number is shown.
        if (simMain.toUpperCase().contains("SIM")) {
            simMain.let {
                val number = it.split(":").getOrElse(1) { "" }
                textSimMain.text = number.trim()
            }

            layoutSim.visibility = View.VISIBLE
        }

        takePhoto.setOnTakePhotoListener(this)
        takePhoto.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The second argument is bill_no with the suffix "_S"; for example, bill "B001"
                // gives "B001_S".
                takePhoto.openCamera(this@SendSuccessActivity, "${bill.bill_no}_S")
            }

        })

        buttonScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The scanned value comes back through onScanBarcodeResult, which puts it into
                // textSimSecond.
                startScanBarcodeActivity()
            }
        })

        buttonUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Nothing is saved here; a passing check only starts the location request, and the
                // save happens in onLocationConnect.
                if (validate()) {
                    location()
                }
            }

        })

        // Runs at startup, so a payment already stored for this bill shows as paid and unhides the
        // update button.
        checkPaymentCod()

        // Must follow checkPaymentCod: that call may make buttonUpdate visible, and this block
        // hides it again for a bill already in "SEND_SUCCESS", leaving the screen read-only.
        if (bill.send_status == "SEND_SUCCESS") {
            takePhoto.setImage(bill.image_bill_path)
            takePhoto.setEnabledTakePhoto(false)
            receiveName.setText(bill.recipient_name)
            receiveName.isEnabled = false
            keepBill.isChecked = bill.customer_keep_bill == "Y"
            keepBill.isEnabled = false
            buttonUpdate.visibility = View.GONE
        }

        // Runs after the COD setup, so its title, button text and layout visibility override
        // anything set earlier for the same views.
        setBillType()

        val productLayout = findViewById<ProductLayout>(R.id.product)
        // The second argument is true only for a bill already in "SEND_SUCCESS".
        productLayout.loadProduct(bill.bill_no, bill.send_status == "SEND_SUCCESS")

        findViewById<ButtonCustom>(R.id.qrPayment).setOnClickListener {
            val intent = Intent(this@SendSuccessActivity, QrPaymentActivity::class.java)
            intent.putExtra("BILL", bill)
            // Request code QR_PAYMENT is matched in onActivityResult, where result
            // QR_PAYMENT_SUCCESS re-reads the payment status.
            startActivity(intent, RequestCode.QR_PAYMENT)
        }

        findViewById<ButtonCustom>(R.id.cashPayment).setOnClickListener {
            // This local dialog shadows the progress dialog field. A successful cash payment
            // rereads the status through checkPaymentCod.
            val dialog = DialogPaymentCodCash(this, bill, object : DialogPaymentCodCash.OnPaymentListener {
                override fun onPaymentSuccess() {
                    checkPaymentCod()
                }

                override fun onCancel() {
                }
            })

            dialog.show()
        }
    }

    private fun setBillType() {
        // For "GR" the COD amount row is hidden but layoutPrice is forced visible. The send branch
        // leaves layoutCOD and layoutPrice as initializeView set them.
        if (bill.bill_type == "GR") {
            titleBillNo.text = resources.getString(R.string.text_bill_no_receive)
            textBillType.text = "งานรับ"
            textBillType.setTextColor(resources.getColor(R.color.color_type_e))
            header.setTitle(resources.getString(R.string.text_title_receive_success))
            buttonUpdate.text = resources.getString(R.string.text_confirm_receive_success)
            layoutCOD.visibility = View.GONE
            layoutPrice.visibility = View.VISIBLE
            layoutReceive.visibility = View.VISIBLE
            layoutService.visibility = View.VISIBLE
            keepBill.visibility = View.GONE
            layoutActualBox.visibility = View.VISIBLE
        } else {
            titleBillNo.text = resources.getString(R.string.text_bill_no_send)
            if (bill.bill_express == "Y") {
                textBillType.text = "งานส่งด่วน"
                textBillType.setTextColor(resources.getColor(R.color.colorRedUnSelect))
            } else {
                textBillType.text = "งานส่ง"
                textBillType.setTextColor(resources.getColor(R.color.color_type_e))
            }
            header.setTitle(resources.getString(R.string.text_title_send_success))
            buttonUpdate.text = resources.getString(R.string.text_confirm_send_success)
            keepBill.visibility = View.VISIBLE
            layoutActualBox.visibility = View.GONE
        }
    }

    /**
     * Reads the first row returned for bill_id and treats a non-empty reference_2 as paid. It
     * copies that value into this.bill so updateData saves it, recolours the price block, swaps
     * the payment panel for the success panel and shows update. With no rows or an empty
     * reference_2, nothing changes.
     */
    fun checkPaymentCod() {
        val database = BillData(this)

        val result = database.getBillPaymentStatus(bill.bill_id)
        if (result.isNotEmpty()) {
            // This local shadows the field, which is why the field is reached through this.bill
            // below.
            val bill = result[0]
            if (bill.reference_2.isNotEmpty()) {
                this.bill.reference_2 = bill.reference_2
                textPaymentType.text = bill.reference_2
                layoutPrice.setBackgroundDrawable(resources.getDrawable(R.drawable.background_edittext_blue))
                titleCod.setTextColor(resources.getColor(R.color.colorPrimary))
                textCOD.setTextColor(resources.getColor(R.color.colorPrimary))
                textPaymentType.setTextColor(resources.getColor(R.color.colorPrimary))
                titlePaymentType.setTextColor(resources.getColor(R.color.colorPrimary))
                layoutPaymentSuccess.visibility = View.VISIBLE
                layoutPayment.visibility = View.GONE
                buttonUpdate.visibility = View.VISIBLE
            }
        }
    }

    override fun onBackPressed() {
        // Leaves a finished bill at once; otherwise the user must confirm, so entered data is not
        // dropped by one tap.
        if (bill.send_status == "SEND_SUCCESS") {
            finish()
        } else {
            Dialog(this)
                .setMessage(resources.getString(R.string.text_back))
                .setCancelButton(getString(R.string.text_dialog_cancel), null)
                .setConfirmButton(getString(R.string.text_dialog_ok), object : Dialog.OnClickListener {
                    override fun onClick() {
                        finish()
                    }
                }).showConfirm()
        }
    }

    /**
     * Every finish call in this class, including the one after a successful save, goes through
     * finishAnim.
     */
    override fun finish() {
        finishAnim()
    }

    override fun onPhotoSuccess() {

    }

    override fun onPhotoError() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo view gets every result before the request code is checked, so camera results
        // reach it whatever code they carry.
        takePhoto.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCode.QR_PAYMENT -> {
                when (resultCode) {
                    ResultCode.QR_PAYMENT_SUCCESS -> {
                        checkPaymentCod()
                    }
                }
            }
        }
    }

    override fun onScanBarcodeResult(result: String) {
        super.onScanBarcodeResult(result)
        textSimSecond.setText(result)
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported. For example, with the
     * second SIM on, a 12-character serial fails the length check, and a 13-character serial equal
     * to textSimMain fails as a duplicate. The product check runs last, only when all the others
     * pass.
     */
    private fun validate(): Boolean {
        var message = ""
        if (!takePhoto.isPhotoSuccess()) {
            message = getString(R.string.text_please_take_photo)
        } else if (receiveName.text.toString().isEmpty()) {
            message = getString(R.string.text_please_receivename)
        } else if (useSimSecond.isChecked && textSimSecond.text.isEmpty()) {
            message = getString(R.string.text_please_sim_second)
        } else if (useSimSecond.isChecked && textSimSecond.text.length < 13) {
            message = getString(R.string.text_please_sim_second_incorrect)
        } else if (useSimSecond.isChecked &&
                textSimSecond.text.toString() == textSimMain.text.toString()) {
            message = getString(R.string.text_sim_second_duplicate)
        } else if (!findViewById<ProductLayout>(R.id.product).checkProductDelivery()) {
            message = getString(R.string.text_product_better)
        }

        // An empty message means every check passed.
        if (message != "") {
            showError(message)
            return false
        }

        return true
    }

    private fun location() {
        dialog.setMessage(getString(R.string.text_check_location))
        dialog.show()
        // The dialog stays open until onLocationConnect or onLocationConnectionFailed answers.
        location.connectWithoutDelay()
    }

    override fun onLocationConnect(latitude: Double, longitude: Double) {
        // The connection is closed once a fix arrives; the same dialog stays open with a saving
        // message while updateData runs.
        location.disconnect()
        dialog.setMessage(getString(R.string.text_saving))
        this.latitude = latitude
        this.longitude = longitude
        updateData()
    }

    override fun onLocationConnectionFailed() {
        // No save happens on failure, so the user has to press update again after changing the
        // settings.
        dialog.dismiss()
        location.showSettingsAlert()
    }

    private fun updateData() {
        val deliveryDate = Utils.getSendDatetime()
        // reference_4 is passed to Utils.compareDate. When that returns false, nothing is written
        // and the user is sent to the date settings.
        val receiveDate = bill.reference_4

        if (Utils.compareDate(receiveDate)) {
            // The signature path is cleared and the taken photo is stored as the bill image.
            bill.image_signature_path = ""
            bill.image_bill_path = takePhoto.getImagePath()
            bill.customer_keep_bill = if (keepBill.isChecked) "Y" else "N"
            bill.recipient_name = receiveName.text.toString()
            bill.latitude = latitude.toString()
            bill.longitude = longitude.toString()
            bill.use_sim_second = if (useSimSecond.isChecked) "Y" else "N"
            bill.sim_serial_second = textSimSecond.text.toString()
            bill.employee_id = PreferencesManager(this).employeeId()
            bill.delivery_datetime = deliveryDate
            // The status written is "SENDING_SUCCESS", not the "SEND_SUCCESS" value that
            // initializeView and onBackPressed test.
            bill.send_status = "SENDING_SUCCESS"
            bill.actual_box = actualBox.text.toString()

            // Only when reference_1 is set, a call duration is looked up from bill.phone and
            // reference_1 and stored in reference_3.
            if (bill.reference_1.isNotEmpty()) {
                bill.reference_3 = CallUtils.getCallDuration(this, bill.phone, bill.reference_1)
            }

            val database = BillData(this)
            val isSuccess = database.updateDeliverySuccess(bill)
            // Product delivery is saved only after the bill row was updated successfully, and the
            // save counts as done only when every product was written.
            if (isSuccess && findViewById<ProductLayout>(R.id.product).saveProductDelivery()) {
                dialog.dismiss()
                showSuccess(getString(R.string.text_save_success), object : Dialog.OnClickListener {
                    override fun onClick() {
                        // Result UPDATE_SUCCESS tells the caller that the delivery was saved.
                        setResult(ResultCode.UPDATE_SUCCESS)
                        finish()
                    }

                })

            } else {
                dialog.dismiss()
                showError(getString(R.string.text_save_fail))
            }
        } else {
            dialog.dismiss()
            // Request code 0 is not handled in onActivityResult, so returning from the date
            // settings triggers no retry.
            showError("วันที่ไม่ตรงกับปัจจุบัน กรุณาตั้งค่าวันที่ใหม่", object : Dialog.OnClickListener {
                override fun onClick() {
                    startActivity(Intent(Settings.ACTION_DATE_SETTINGS), 0)
                }
            })
        }
    }

    /**
     * Left empty; this activity takes no action when the location-permission setting is clicked.
     */
    override fun onSettingAllowLocationClick() {
    }
}
