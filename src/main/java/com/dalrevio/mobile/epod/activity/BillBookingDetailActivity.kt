/*
 * Shows one booked bill passed in the "BILL" intent extra and lets the user accept or refuse it
 * through the server. initializeObject reads the extra into bill, and initializeView fills the
 * labels from it and wires the buttons, so bill must be set before any view code reads it. Accept
 * opens a confirm dialog that leads to callBillBookingConfirm, and refuse opens a reason dialog
 * that leads to callBillBookingCancel. Both post a request built from bill and, on the answers
 * they handle, delete the local booking row and finish with ResultCode.CONFIRM. The phone icon
 * dials the shown number once CALL_PHONE is granted.
 */
package com.dalrevio.mobile.epod.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.resposnse.ReturnResponse
import com.dalrevio.mobile.epod.constance.ResultCode
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.database.booking.BookingData
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.BillBooking
import com.dalrevio.mobile.epod.model.request.BillCancel
import com.dalrevio.mobile.epod.model.request.BillConfirm

import app.DialogConfirmWithReason

import retrofit2.Response

import service.library.app.Dialog
import service.library.app.widget.ButtonCustom
import service.library.app.widget.HeaderToolbarLayout
import service.library.app.widget.TextViewCustom
import service.library.connection.ConnectService

class BillBookingDetailActivity : BaseActivity() {

    /**
     * Set only in initializeObject, and reading it before then throws because it is lateinit.
     * callBillBookingConfirm also overwrites its box_amount before the bill is copied into local
     * storage.
     */
    private lateinit var bill: BillBooking

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_booking_detail)
    }

    override fun initializeObject() {
        super.initializeObject()
        // The cast throws when the extra is missing or is not a BillBooking, because a null result
        // cannot be cast to the non-null type.
        bill = intent.getSerializableExtra("BILL") as BillBooking
    }

    override fun initializeView() {
        super.initializeView()

        findViewById<HeaderToolbarLayout>(R.id.header).setOnHeaderClickListener(object :
            HeaderToolbarLayout.OnHeaderClickListener {
            override fun onHeaderLeftClick() {
                finish()
            }

            override fun onHeaderRightClick() {

            }
        })

        findViewById<TextViewCustom>(R.id.textJobNo).text = bill.job_no
        findViewById<TextViewCustom>(R.id.textBillNo).text = bill.bill_no
        findViewById<TextViewCustom>(R.id.textSender).text = bill.sender
        findViewById<TextViewCustom>(R.id.textReceiver).text = bill.recipient
        // Leading and trailing whitespace is trimmed from the address only; the other fields are
        // shown exactly as stored.
        findViewById<TextViewCustom>(R.id.textAddress).text = bill.recipient_address.trim()
        findViewById<TextViewCustom>(R.id.textBoxAmount).text = bill.box_amount
        findViewById<TextViewCustom>(R.id.textBillDate).text = Utils.convertDate(bill.bill_date)

        val textRemark = findViewById<TextViewCustom>(R.id.textRemark)
        // An empty remark shows a dash instead of a blank field, and the due date and phone below
        // follow the same rule.
        if (bill.remark.isNotEmpty()) {
            textRemark.text = bill.remark
        } else{
            textRemark.text = "-"
        }

        val textDueDate = findViewById<TextViewCustom>(R.id.textDueDate)

        if (bill.due_date.isNotEmpty()) {
            // Both replace calls remove those clock texts wherever they appear in the formatted
            // string. A midnight or 23:59 due time therefore shows only its date, so "<date>
            // 23:59" becomes "<date> " with a trailing space. Any other time is kept in full.
            textDueDate.text = Utils.convertDateTime(bill.due_date).replace("00:00", "").replace("23:59","")
        } else{
            textDueDate.text = "-"
        }

        val textPhone = findViewById<TextViewCustom>(R.id.textPhone)
        if (bill.phone.isNotEmpty()) {
            textPhone.text = bill.phone
            // The call icon is visible only when there is a number, so its click handler never
            // dials the dash placeholder.
            findViewById<ImageView>(R.id.imageCall).visibility = View.VISIBLE
        }else{
            textPhone.text = "-"
            findViewById<ImageView>(R.id.imageCall).visibility = View.GONE
        }

        // GR bills get the receive titles and show the price, receive and service sections. Every
        // other type gets the send titles with those sections hidden, and is coloured red when
        // bill_express is "Y". The COD section is hidden in both branches.
        if (bill.bill_type == "GR") {

            findViewById<TextViewCustom>(R.id.textTitleAddress).text = resources.getString(R.string.text_bill_address_receive)
            findViewById<TextViewCustom>(R.id.titleBillNo).text = resources.getString(R.string.text_bill_no_receive)
            findViewById<TextViewCustom>(R.id.titleBillDate).text = resources.getString(R.string.text_bill_date_receive)

            findViewById<TextViewCustom>(R.id.textBillType).text = "งานรับ"

            findViewById<TextViewCustom>(R.id.textBillType).setTextColor(
                resources.getColor(R.color.color_type_e))

            findViewById<LinearLayout>(R.id.layoutCOD).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutPrice).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutReceive).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutService).visibility = View.VISIBLE

        }else {

            findViewById<LinearLayout>(R.id.layoutCOD).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutPrice).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutReceive).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutService).visibility = View.GONE

            findViewById<TextViewCustom>(R.id.textTitleAddress).text = resources.getString(R.string.text_bill_address)
            findViewById<TextViewCustom>(R.id.titleBillNo).text = resources.getString(R.string.text_bill_no_send)
            findViewById<TextViewCustom>(R.id.titleBillDate).text = resources.getString(R.string.text_bill_date_send)

            if (bill.bill_express == "Y") {
                findViewById<TextViewCustom>(R.id.textBillType).text = "งานส่งด่วน"

                findViewById<TextViewCustom>(R.id.textBillType).setTextColor(
                    resources.getColor(R.color.colorRedUnSelect))

            }else{

                findViewById<TextViewCustom>(R.id.textBillType).text = "งานส่ง"

                findViewById<TextViewCustom>(R.id.textBillType).setTextColor(
                    resources.getColor(R.color.color_type_e))
            }
        }

        // The server call is made only from the dialog's confirm button; the cancel button is
        // given no listener.
        findViewById<ButtonCustom>(R.id.buttonConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // The message template marks the bill number, box count and job number with the
                // letters b, c and x; all are swapped in one pass, so the inserted values are
                // left as they are.
                Dialog(this@BillBookingDetailActivity)
                    .setMessage(getString(R.string.text_confirm_add_bill).replace(Regex("[bcx]")) { when (it.value) { "b" -> bill.bill_no; "c" -> bill.box_amount; else -> bill.job_no } })
                    .setCancelButton(getString(R.string.text_dialog_cancel), null)
                    .setConfirmButton(getString(R.string.text_dialog_confirm), object : Dialog.OnClickListener {
                        override fun onClick() {

                            callBillBookingConfirm()
                        }
                    })
                    .showConfirm()
            }
        })

        findViewById<ButtonCustom>(R.id.buttonCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // As in the confirm dialog, b and x in the template are replaced in one pass by
                // the bill number and job number. The reason passed to onConfirm is sent unchanged
                // to callBillBookingCancel, and onCancel sends nothing.
                DialogConfirmWithReason(
                    this@BillBookingDetailActivity,
                    DialogConfirmWithReason.Data(
                        getString(R.string.text_confirm_cancel_add_bill).replace(Regex("[bx]")) { if (it.value == "b") bill.bill_no else bill.job_no },

                        arrayOf("อยู่ห่างจากลุกค้า", "รถเสียระหว่างทาง", "น้ำมันหมด","เกิดอุบัติเหตุ","อื่นๆ")
                    ),
                    object : DialogConfirmWithReason.OnConfirmListener {
                        override fun onConfirm(reason: String) {
                            callBillBookingCancel(reason)
                        }

                        override fun onCancel() {

                        }

                    }
                ).show()

            }
        })

        findViewById<ImageView>(R.id.imageCall).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // Without CALL_PHONE, the tap only requests the permission with request code 8009
                // and places no call.
                if (ContextCompat.checkSelfPermission(
                        this@BillBookingDetailActivity,
                        Manifest.permission.CALL_PHONE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {

                    ActivityCompat.requestPermissions(
                        this@BillBookingDetailActivity,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        8009
                    );

                } else {

                    // ACTION_CALL dials directly, using the number read back from textPhone and
                    // trimmed.
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data =
                        Uri.parse("tel:" + findViewById<TextViewCustom>(R.id.textPhone).text.toString().trim())
                    startActivity(intent)
                }

            }
        })
    }

    /**
     * Sends the confirmation with the employee user name from preferences. The local booking row
     * is deleted whatever return code the server answers, and every answer closes the screen with
     * result CONFIRM.
     */
    fun callBillBookingConfirm() {

        // The employee user name from preferences is sent as the last BillConfirm field.
        val phoneNumber = PreferencesManager(this).employeeUserName()
        ConnectService.callService(
            this@BillBookingDetailActivity,
            api.billConfirm(
                BillConfirm(
                    bill.bill_no,
                    bill.box_amount,
                    bill.job_no,
                    bill.bill_date,
                    bill.job_no,
                    bill.notification_code,
                    phoneNumber
                )
            ),
            object : ConnectService.ResponseCallBack<ReturnResponse> {
                override fun onSuccess(response: ReturnResponse) {

                    if (response.return_code == Status.SUCCESS) {

                        // On success, the server's return_description replaces box_amount, so the
                        // stored bill and the success message carry the server's value instead of
                        // the one shown on screen.
                        bill.box_amount = response.return_description

                        BookingData(this@BillBookingDetailActivity).deleteBillBooking(bill.bill_no)

                        // getBill() is called after box_amount has changed, so the inserted bill
                        // already carries the server value.
                        BillData(this@BillBookingDetailActivity).insertBill(bill.getBill())

                        showSuccess(
                            "รับบิล ${bill.bill_no} จำนวน ${bill.box_amount} กล่อง เรียบร้อย",
                            object : Dialog.OnClickListener {
                                override fun onClick() {

                                    setResult(ResultCode.CONFIRM)
                                    finish()
                                }
                            })
                    } else if (response.return_code == -1) {

                        BookingData(this@BillBookingDetailActivity).deleteBillBooking(bill.bill_no)

                        showError(response.return_description, object : Dialog.OnClickListener{
                            override fun onClick() {
                                setResult(ResultCode.CONFIRM)
                                finish()
                            }
                        })
                    } else{

                        BookingData(this@BillBookingDetailActivity).deleteBillBooking(bill.bill_no)

                        showError("เกิดข้อผิดพลาด ไม่สามารถรับบิล ${bill.bill_no} ได้", object : Dialog.OnClickListener{
                            override fun onClick() {
                                setResult(ResultCode.CONFIRM)
                                finish()
                            }
                        })

                    }
                }

                // The network, connection and generic error callbacks are empty. In those cases
                // the screen stays open and the local booking row is left untouched.
                override fun onInternetError(isServerError: Boolean) {

                }

                override fun onConnectFail(
                    isOnFailure: Boolean,
                    throwable: Throwable?,
                    response: Response<ReturnResponse>?
                ) {

                }

                override fun onError() {

                }
            }
        )

    }

    /**
     * Sends the refusal with the chosen reason and the bill's notification code. Only a SUCCESS
     * return code deletes the local booking and closes the screen with result CONFIRM. Any other
     * code, and every error callback, leaves the screen open with nothing changed locally.
     */
    fun callBillBookingCancel(reason:String) {

        ConnectService.callService(
            this@BillBookingDetailActivity,
            api.billCancel(
                BillCancel(
                    bill.bill_no,
                    bill.job_no,
                    reason,
                    bill.notification_code
                )
            ),
            object : ConnectService.ResponseCallBack<ReturnResponse> {
                override fun onSuccess(response: ReturnResponse) {

                    if (response.return_code == Status.SUCCESS) {

                        BookingData(this@BillBookingDetailActivity).deleteBillBooking(bill.bill_no)

                        showSuccess("ปฏิเสธรับบิล ${bill.bill_no} เรียบร้อย", object : Dialog.OnClickListener{
                            override fun onClick() {

                                setResult(ResultCode.CONFIRM)
                                finish()
                            }
                        })
                    }
                }

                override fun onInternetError(isServerError: Boolean) {

                }

                override fun onConnectFail(
                    isOnFailure: Boolean,
                    throwable: Throwable?,
                    response: Response<ReturnResponse>?
                ) {

                }

                override fun onError() {

                }
            }
        )

    }

    /**
     * finishAnim runs after super.finish, so every close path on this screen also calls it. That
     * includes the header's left button and the result dialogs.
     */
    override fun finish() {
        super.finish()
        finishAnim()
    }
}
