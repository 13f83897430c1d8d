/*
 * Shows one delivery bill, passed in as a serialized Bill extra, and lets the courier record the
 * result. initializeObject reads the bill. initializeView then fills the labels, picks send or GR
 * wording, wires the success, fail, edit and call actions, and reflects send_status. The success
 * and fail screens are opened with RequestCode.BILL_UPDATE, and on return onActivityResult runs
 * checkPaymentCod again, so a COD payment recorded there appears here. The edit, call and payment
 * paths change the shared bill field in place, and the edit and call paths then write it through
 * BillData.
 */
package com.dalrevio.mobile.epod.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.constance.ResultCode
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.Bill

import kotlinx.android.synthetic.main.activity_bill_detail.*

import service.library.app.Dialog
import service.library.app.widget.HeaderToolbarLayout

class BillDetailActivity: BaseActivity() {

    /**
     * Assigned in initializeObject and read by initializeView and checkPaymentCod, so
     * initializeObject must run first or the lateinit access throws.
     */
    private lateinit var bill: Bill
    /**
     * Becomes true once the call intent from imageCall has been started.
     */
    private var isCall: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_detail)
    }

    override fun initializeObject() {
        super.initializeObject()
        // Precondition: the launching Intent carries a Bill under the key BILL, otherwise this
        // cast fails.
        bill = intent?.getSerializableExtra("BILL") as Bill
    }

    override fun initializeView() {
        super.initializeView()
        // The left header button closes the screen; the right one does nothing.
        header.setOnHeaderClickListener(object : HeaderToolbarLayout.OnHeaderClickListener {
            override fun onHeaderLeftClick() {
                finish()
            }

            override fun onHeaderRightClick() {

            }
        })

        textBillNo.text = bill.bill_no
        textSender.text = bill.sender
        textReceiver.text = bill.recipient
        textAddress.text = bill.recipient_address.trim()
        textBoxAmount.text = bill.box_amount
        textBillDate.text = Utils.convertDate(bill.bill_date)
        // Empty remark, due date or phone values show "-". With no phone the call icon is gone, so
        // imageCall's listener only runs when a number exists.
        if(bill.remark.isNotEmpty()) {
            textRemark.text = bill.remark
        } else {
            textRemark.text = "-"
        }
        if(bill.due_date.isNotEmpty()) {
            textDueDate.text = Utils.convertDate(bill.due_date)
        } else {
            textDueDate.text = "-"
        }
        if(bill.phone.isNotEmpty()) {
            textPhone.text = bill.phone
            imageCall.visibility = View.VISIBLE
        } else {
            textPhone.text = "-"
            imageCall.visibility = View.GONE
        }
        textBillType.text = bill.job_type
        // The bill_type check further down sets textBillType again in both of its branches, so
        // that text and colour are what finally show.
        when(bill.job_type) {
            "E" -> {
                textBillType.setTextColor(resources.getColor(R.color.color_type_e))
            }
            "R" -> {
                textBillType.setTextColor(resources.getColor(R.color.color_type_r))
            }
            "N" -> {
                textBillType.setTextColor(resources.getColor(R.color.color_type_n))
            }
            else -> {
                textBillType.setTextColor(resources.getColor(R.color.color_type_default))
            }
        }

        // Only a parseable, non-zero amount fills textCOD and shows the COD and price layouts. For
        // example, "12.50" becomes 12.5f and is formatted from "12.5". "0", "" or "abc" leave both
        // layouts as the layout file sets them.
        val priceCOD: Float? = bill.cod_amount.toFloatOrNull()
        if(priceCOD != null && priceCOD != 0.0f) {
            textCOD.text = Utils.displayCurrencyFormat(priceCOD.toString()) + " บาท"
            val hide = bill.cod_amount.isBlank()
            layoutCOD.visibility = if(!hide) View.VISIBLE else View.GONE
            layoutPrice.visibility = if(!hide) View.VISIBLE else View.GONE
        }

        // For GR bills, the COD layout is hidden even if set above, and the price, receive and
        // service sections are shown.
        if(bill.bill_type == "GR") {
            textTitleAddress.text = resources.getString(R.string.text_bill_address_receive)
            titleBillNo.text = resources.getString(R.string.text_bill_no_receive)
            titleBillDate.text = resources.getString(R.string.text_bill_date_receive)
            textBillType.text = "งานรับ"
            textBillType.setTextColor(resources.getColor(R.color.color_type_e))

            layoutCOD.visibility = View.GONE
            layoutPrice.visibility = View.VISIBLE
            layoutReceive.visibility = View.VISIBLE
            layoutService.visibility = View.VISIBLE
            buttonSendSuccess.text = resources.getString(R.string.text_receive_success)
            buttonSendFail.text = resources.getString(R.string.text_receive_fail)
        } else {
            textTitleAddress.text = resources.getString(R.string.text_bill_address)
            titleBillNo.text = resources.getString(R.string.text_bill_no_send)
            titleBillDate.text = resources.getString(R.string.text_bill_date_send)
            // An express flag of Y gets the red colour; anything else gets the normal send wording
            // and colour.
            if(bill.bill_express == "Y") {
                textBillType.text = "งานส่งด่วน"
                textBillType.setTextColor(resources.getColor(R.color.colorRedUnSelect))
            } else {
                textBillType.text = "งานส่ง"
                textBillType.setTextColor(resources.getColor(R.color.color_type_e))
            }
            buttonSendSuccess.text = resources.getString(R.string.text_send_success)
            buttonSendFail.text = resources.getString(R.string.text_send_fail)
        }

        buttonSendSuccess.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    // If the date check throws, the screen opens anyway, so a parse failure never
                    // blocks delivery. Code BILL_UPDATE is the one onActivityResult checks to
                    // re-run checkPaymentCod.
                    if (Utils.compareDate(bill.bill_date)) {
                        startActivity(Intent(this@BillDetailActivity, SendSuccessActivity::class.java).putExtra("BILL", bill), RequestCode.BILL_UPDATE)
                    } else {
                        // When compareDate returns false, no screen opens. The dialog's button
                        // sends the user to the system date settings instead.
                        showError("วันที่ไม่ตรงกับปัจจุบัน กรุณาตั้งค่าวันที่ใหม่",
                            object : Dialog.OnClickListener {
                                override fun onClick() {
                                    startActivity(Intent(Settings.ACTION_DATE_SETTINGS), 0)
                                }
                            })
                    }
                } catch (e: Exception) {
                    startActivity(Intent(this@BillDetailActivity, SendSuccessActivity::class.java).putExtra("BILL", bill), RequestCode.BILL_UPDATE)
                }
            }
        })

        // Same date check and fallback as the success button, but opens SendFailActivity.
        buttonSendFail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    if (Utils.compareDate(bill.bill_date)) {
                        startActivity(Intent(this@BillDetailActivity, SendFailActivity::class.java).putExtra("BILL", bill), RequestCode.BILL_UPDATE)
                    } else {
                        showError("วันที่ไม่ตรงกับปัจจุบัน กรุณาตั้งค่าวันที่ใหม่",
                            object : Dialog.OnClickListener {
                                override fun onClick() {
                                    startActivity(Intent(Settings.ACTION_DATE_SETTINGS), 0)
                                }
                            })
                    }
                } catch (e: Exception) {
                    startActivity(Intent(this@BillDetailActivity, SendFailActivity::class.java).putExtra("BILL", bill), RequestCode.BILL_UPDATE)
                }
            }
        })

        buttonSendEdit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Dialog(this@BillDetailActivity)
                    .setMessage(resources.getString(R.string.text_confirm_edit))
                    .setCancelButton(getString(R.string.text_dialog_cancel), null)
                    .setConfirmButton(getString(R.string.text_dialog_confirm),
                        object : Dialog.OnClickListener {
                            override fun onClick() {
                                // The status is changed in memory before it is saved, so
                                // updateDeliveryEdit writes SEND_SUCCESS_EDIT. This listener does
                                // not redraw the status banner or buttons.
                                bill.send_status = "SEND_SUCCESS_EDIT"
                                BillData(this@BillDetailActivity).updateDeliveryEdit(bill)
                            }
                        })
                    .showConfirm()
            }
        })

        imageCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Without CALL_PHONE this tap only asks for the permission. Dialing happens on a
                // later tap, once it is granted.
                if (ContextCompat.checkSelfPermission(this@BillDetailActivity, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@BillDetailActivity, arrayOf(Manifest.permission.CALL_PHONE), 8009)
                } else {
                    try {
                        // The call time is stamped into reference_1 and saved before dialing. A
                        // failure while saving is swallowed, so the call still goes ahead.
                        bill.reference_1 = Utils.getSendDatetime()
                        BillData(this@BillDetailActivity).updateCallCustomer(bill)
                    } catch (e: Exception) {
                    }

                    val intent = Intent(Intent.ACTION_CALL)
                    // The number comes from the shown text with dashes removed. For example,
                    // "081-234-5678" becomes "tel:0812345678".
                    intent.data = Uri.parse("tel:" + textPhone.text.toString().replace("-", "").trim())
                    startActivity(intent, RequestCode.CALL)
                    isCall = true
                }
            }
        })

        // Any status other than NONE shows the banner. Only SEND_SUCCESS and SEND_FAIL make it
        // tappable, reopening the matching screen with BILL_UPDATE so payment is checked again on
        // return.
        if(bill.send_status != "NONE") {
            textDeliveryStatus.visibility = View.VISIBLE
            when (bill.send_status) {
                "SEND_SUCCESS_EDIT" -> {
                    textDeliveryStatus.text = getString(R.string.text_delivery_status_edit)
                    textDeliveryStatus.setBackgroundColor(resources.getColor(R.color.colorOrangeSelect))
                }
                "SEND_SUCCESS" -> {
                    textDeliveryStatus.text = getString(R.string.text_delivery_status_success)
                    textDeliveryStatus.setBackgroundColor(resources.getColor(R.color.colorBlueSelect))
                    textDeliveryStatus.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            startActivity(Intent(this@BillDetailActivity, SendSuccessActivity::class.java).putExtra("BILL", bill), RequestCode.BILL_UPDATE)
                        }
                    })
                }
                "SEND_FAIL" -> {
                    textDeliveryStatus.text = getString(R.string.text_delivery_status_fail)
                    textDeliveryStatus.setBackgroundColor(resources.getColor(R.color.colorRedSelect))
                    textDeliveryStatus.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            startActivity(Intent(this@BillDetailActivity, SendFailActivity::class.java).putExtra("BILL", bill), RequestCode.BILL_UPDATE)
                        }
                    })
                }
            }
        }

        // A delivered bill swaps the success and fail buttons for the edit button. An edited bill
        // hides both groups. Other statuses keep the layout defaults.
        if(bill.send_status == "SEND_SUCCESS") {
            // Set Button Edit
            layoutDelivery.visibility = View.GONE
            layoutEdit.visibility = View.VISIBLE
        } else if (bill.send_status == "SEND_SUCCESS_EDIT") {
            // Hide Button All
            layoutDelivery.visibility = View.GONE
            layoutEdit.visibility = View.GONE
        }

        // Runs last so the payment styling is applied on top of the price layout set above.
        checkPaymentCod()
    }

    /**
     * Looks up the payment record by bill_id and uses only the first row. A non-empty reference_2
     * counts as paid: it is copied into this.bill, shown as the payment type, and the price block
     * turns blue. The local bill shadows the field, so this.bill is the screen's own copy.
     */
    private fun checkPaymentCod() {
        val billData = BillData(this)
        val bills = billData.getBillPaymentStatus(bill.bill_id)
        if (bills.isNotEmpty()) {
            val bill: Bill = bills[0]
            if (bill.reference_2.isNotEmpty()) {
                this.bill.reference_2 = bill.reference_2
                textPaymentType.text = bill.reference_2
                layoutPrice.setBackgroundDrawable(resources.getDrawable(R.drawable.background_edittext_blue))
                titleCod.setTextColor(resources.getColor(R.color.colorPrimary))
                textCOD.setTextColor(resources.getColor(R.color.colorPrimary))
                textPaymentType.setTextColor(resources.getColor(R.color.colorPrimary))
                titlePaymentType.setTextColor(resources.getColor(R.color.colorPrimary))
                layoutPaymentSuccess.visibility = View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the success and fail screens come back under BILL_UPDATE, so returning from either
        // refreshes the payment display. CALL results are only logged.
        if(requestCode == RequestCode.BILL_UPDATE) {
            checkPaymentCod()
        } else if(requestCode == RequestCode.CALL) {
            Log.e("onActivityResult", "Call")
        }
    }

    override fun onBillUpdateSuccess() {
        // Nothing shown in this class calls this method.
        super.onBillUpdateSuccess()
        // Result code UPDATE_SUCCESS tells the caller the bill was changed before this screen
        // closes.
        setResult(ResultCode.UPDATE_SUCCESS)
        finish()
    }

    /**
     * Every finish() in this class, including the header's back button and onBillUpdateSuccess,
     * goes through finishAnim and not straight to the platform's finish.
     */
    override fun finish() {
        finishAnim()
    }

}
