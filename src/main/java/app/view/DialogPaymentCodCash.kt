/*
 * Shows a non-cancellable dialog with a bill's cash-on-delivery amount and, on confirm, posts a
 * cash payment request for that bill to the server. The confirm button leads to callPayment, which
 * shows a progress dialog, sends the bill, job and device identifiers with the employee and
 * vehicle details kept in preferences, and waits for the callback. A success return code marks the
 * bill as paid by cash in the local bill store and closes both dialogs. OnPaymentListener hears of
 * the payment only after the user taps the success message. Any other return code goes to the
 * error path instead.
 */
package app.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.api.resposnse.ReturnResponse
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.helper.Device
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.request.PaymentCodCash
import retrofit2.Response
import service.library.app.DialogCreate
import service.library.app.widget.ButtonCustom
import service.library.app.widget.TextViewCustom
import service.library.connection.ConnectService
import service.library.app.Dialog as MessageDialog

class DialogPaymentCodCash constructor(val activity: BaseActivity, val bill: Bill, val listener: OnPaymentListener) : Dialog(activity) {

    /**
     * requestFeature must run before setContentView or the window throws, so the window setup
     * comes first in the init block.
     */
    init {
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_payment_cod_cash)
        // Neither the back key nor a tap outside closes the dialog, so the user leaves through the
        // two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val codAmount = findViewById<TextViewCustom>(R.id.codAmount)
        // The text shown is the same bill.cod_amount string that callPayment sends, so the amount
        // confirmed matches the amount posted.
        codAmount.text = bill.cod_amount

        findViewById<ButtonCustom>(R.id.buttonCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener is told before dismiss(), and the overridden dismiss also runs the
                // garbage collection requests.
                listener.onCancel()
                dismiss()
            }
        })

        findViewById<ButtonCustom>(R.id.buttonConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog stays open while the request runs and is closed only from onSuccess
                // or onError.
                callPayment()
            }
        })
    }

    private fun callPayment() {
        val dialog = DialogCreate.ProgressDialog(context)
        dialog.show()
        ConnectService.callService(context, activity.api.paymentCodCash(
                PaymentCodCash(
                        bill.bill_no,
                        bill.cod_amount,
                        bill.job_no,
                        Device.getDeviceID(context),
                        PreferencesManager(context).employeeUserName(),
                        PreferencesManager(context).employeeId(),
                        PreferencesManager(context).employeeName(),
                        PreferencesManager(context).licenseVehicle())),
                object : ConnectService.ResponseCallBack<ReturnResponse> {
                    override fun onSuccess(response: ReturnResponse) {
                        if (response.return_code == Status.SUCCESS) {
                            // The local record changes only after the server returns
                            // Status.SUCCESS, so a rejected payment leaves the stored payment
                            // state of the bill as it was.
                            BillData(context).updatePaymentByCash(bill.bill_id)
                            dialog.dismiss()
                            dismiss()
                            // onPaymentSuccess fires from the message's click handler, so the
                            // caller is notified when the user acknowledges the message, not when
                            // the server replies.
                            activity.showSuccess("บันทึกการชำระเงินเรียบร้อย", object : MessageDialog.OnClickListener {
                                override fun onClick() {
                                    listener.onPaymentSuccess()
                                }
                            })
                        } else {
                            // A non-success return code takes the same path as a service error:
                            // both dialogs close and an error message is shown.
                            onError()
                        }
                    }

                    override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<ReturnResponse>?) {
                    }

                    override fun onInternetError(isServerError: Boolean) {
                    }

                    override fun onError() {
                        dialog.dismiss()
                        dismiss()
                        activity.showError("บันทึกการชำระเงินไม่สำเร็จ")
                    }
                })
    }

    interface OnPaymentListener {
        fun onPaymentSuccess()
        fun onCancel()
    }

    /**
     * Every close path goes through here, so each dismissal also asks the runtime to collect
     * garbage and run finalizers.
     */
    override fun dismiss() {
        super.dismiss()
        gc()
    }

    /**
     * The layout is set after super.show(), once the window is attached: full width, with the
     * height fitted to the content.
     */
    override fun show() {
        super.show()
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
