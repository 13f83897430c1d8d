/*
 * Shows the user's current settlement (bill list and total) or, when none comes back, the open
 * bills that can be settled; it lets the user create a settlement and then sign it. initializeView
 * wires the two buttons and calls getSettlement. getSettlement falls back to getSettlementBill on
 * any non-success code. createSettlement and updateSettlement each send a request behind a
 * progress dialog and reload through getSettlement once the user taps the success dialog. A single
 * settlementBillAdapter feeds both recycler views, so whichever load ran last decides the bills
 * that createSettlement submits.
 */
package com.dalrevio.mobile.epod.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.adapter.SettlementBillAdapter
import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.api.request.CreateSettlement
import com.dalrevio.mobile.epod.api.request.UpdateSettlement
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.listener.OnHomeListener

import java.io.File
import java.math.BigDecimal

import service.library.app.Dialog
import service.library.app.DialogCreate
import service.library.app.DialogSignature
import service.library.app.widget.ButtonCustom
import service.library.app.widget.TextViewCustom
import service.library.app.widget.VerticalSpaceItemDecoration
import service.library.connection.FileDetail
import service.library.connection.FileTransfer

class SettlementFragment : BaseFragment() {

    /**
     * Set in onAttach, which throws unless the host context implements OnHomeListener, so it is
     * non-null once the fragment is attached.
     */
    private var homeListener: OnHomeListener? = null
    /**
     * Both recyclerSettlementBill and recyclerBill are given this same adapter; each setBill call
     * replaces the list that createSettlement later reads back with getBillList.
     */
    private var settlementBillAdapter = SettlementBillAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settlement, container, false)
    }

    /**
     * Wires both buttons before starting the first load, so the buttons exist as soon as a reply
     * switches panels.
     */
    override fun initializeView() {
        super.initializeView()
        // Only the confirm button triggers createSettlement; the cancel button is given no
        // listener.
        requireView().findViewById<ButtonCustom>(R.id.createSettlement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Dialog(context!!)
                        .setMessage("คุณต้องสร้างใบนำส่งเงินเข้าศูนย์ใช่หรือไม่")
                        .setCancelButton(getString(R.string.text_dialog_cancel), null)
                        .setConfirmButtonBackgroundResource(R.drawable.selector_dialog_orange)
                        .setConfirmButton(getString(R.string.text_dialog_confirm), object : Dialog.OnClickListener {
                            override fun onClick() {
                                createSettlement()
                            }
                        }).showConfirm()
            }
        })
        requireView().findViewById<ButtonCustom>(R.id.showSettlementBarcode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Reads the number straight from the screen, so it is whatever getSettlement last
                // wrote into settlementNo.
                val settlementNo = requireView().findViewById<TextViewCustom>(R.id.settlementNo).text.toString()
                    // The signature dialog receives the settlement number; only onSuccess acts,
                    // passing the captured image file to updateSettlement, while cancelling does
                    // nothing.
                    val dialogSignature = DialogSignature(context!!,settlementNo,object :DialogSignature.OnSignatureListener{
                        override fun onSuccess(image: File) {
                            updateSettlement(image)
                        }

                        override fun onCancel() {

                        }
                    })
                dialogSignature.show()

            }
        })
        getSettlement()
    }


    /**
     * A SUCCESS reply shows the existing settlement, any other return code falls back to
     * getSettlementBill, and a null reply is treated as a connection failure that shows the
     * not-found view and the server-failure dialog.
     */
    internal fun getSettlement() {
        EpodApiRepository.getInstance(context!!).callGetSettlement { response ->
            // The screen may be gone by the time the reply arrives.
            if (view == null) return@callGetSettlement
            if (response != null) {
                if (response.return_code == Status.SUCCESS) {
                    requireView().findViewById<TextViewCustom>(R.id.settlementNo).text = response.settlementNo
                    requireView().findViewById<TextViewCustom>(R.id.createDate).text = Utils.convertDateTime(response.createDate)
                    requireView().findViewById<TextViewCustom>(R.id.settlementAmount).text = Utils.displayCurrencyFormat(response.settlementAmount)
                    // The adapter and layout manager are reassigned on every successful reply,
                    // which is harmless because getSettlement runs again after each create or
                    // update.
                    requireView().findViewById<RecyclerView>(R.id.recyclerSettlementBill).adapter = settlementBillAdapter
                    requireView().findViewById<RecyclerView>(R.id.recyclerSettlementBill).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    // The count check keeps repeated reloads from stacking a new spacing
                    // decoration each time.
                    if (requireView().findViewById<RecyclerView>(R.id.recyclerSettlementBill).itemDecorationCount == 0)
                        requireView().findViewById<RecyclerView>(R.id.recyclerSettlementBill).addItemDecoration(VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen._5sdp)))
                    settlementBillAdapter.setBill(response.billList)
                    // Hides both the progress bar and the create panel so that only the settlement
                    // panel is visible.
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.createSettlementView).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.settlementView).visibility = View.VISIBLE

                } else {
                    // Any non-SUCCESS code leads here, not only a missing settlement.
                    getSettlementBill()
                }
            } else {
                notFound()
                showDialogConnectServerFail()
            }
        }
    }


    /**
     * Unlike getSettlement, a non-SUCCESS reply here only shows the not-found view, with no
     * dialog; a null reply shows both.
     */
    private fun getSettlementBill() {
        EpodApiRepository.getInstance(context!!).callGetSettlementBill { response ->
            if (view == null) return@callGetSettlementBill
            if (response != null) {
                if (response.return_code == Status.SUCCESS) {
                    // Loads the open bills into the shared adapter, which makes them the list that
                    // createSettlement totals and sends.
                    requireView().findViewById<RecyclerView>(R.id.recyclerBill).adapter = settlementBillAdapter
                    requireView().findViewById<RecyclerView>(R.id.recyclerBill).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    if (requireView().findViewById<RecyclerView>(R.id.recyclerBill).itemDecorationCount == 0)
                        requireView().findViewById<RecyclerView>(R.id.recyclerBill).addItemDecoration(VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen._5sdp)))
                    settlementBillAdapter.setBill(response.billList)
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // settlementView is left as it is, so this panel appears alongside whatever
                    // state the settlement panel already had.
                    requireView().findViewById<RelativeLayout>(R.id.createSettlementView).visibility = View.VISIBLE

                } else {
                    notFound()
                }
            } else {
                notFound()
                showDialogConnectServerFail()
            }
        }
    }


    internal fun createSettlement() {
        // The progress dialog is dismissed on every branch of the reply below.
        val dialog = DialogCreate.ProgressDialog(context)
        dialog.show()
        val billList = settlementBillAdapter.getBillList()
        // Sums codAmount exactly (as decimals) across every bill currently held by the adapter, so
        // the total covers whatever list getSettlementBill last loaded: 100.5 + 20 sends "120.5",
        // and 100 + 20 sends "120".
        var totalAmount = BigDecimal.ZERO

        for (bill in billList) {
            totalAmount += bill.codAmount.toBigDecimal()
        }
        var total = totalAmount.toString()

        // The request carries the username stored by PreferencesManager, the summed total as a
        // string and the same bill list that was summed.
        EpodApiRepository.getInstance(context!!).callCreateSettlement(CreateSettlement(PreferencesManager(context!!).employeeUserName(),total,billList)) { response ->
            if (response != null) {
                if (response.return_code == Status.SUCCESS) {
                    (activity as BaseActivity).showSuccess("สร้างใบนำส่งเงินเข้าศูนย์เรียบร้อย", object : Dialog.OnClickListener {
                        override fun onClick() {
                            getSettlement()
                        }
                    })

                } else {
                            showError("สร้างใบนำส่งเงินเข้าศูนย์ไม่สำเร็จ\nกรุณาลองใหม่อีกครั้ง")
                }
                dialog.dismiss()
            } else {
                    dialog.dismiss()
                    showError("สร้างใบนำส่งเงินเข้าศูนย์ไม่สำเร็จ\nกรุณาลองใหม่อีกครั้ง")
            }
        }

    }

    /**
     * Works in two steps: it registers the signature with the server by image name, then uploads
     * the file to the location the reply names, and only a finished upload counts as success.
     */
    internal fun updateSettlement(image: File) {
        val dialog = DialogCreate.ProgressDialog(context)
        dialog.show()
        // Sends only image.name, not the full path; the local path is used later for the upload.
        EpodApiRepository.getInstance(context!!).callUpdateSettlement(UpdateSettlement(requireView().findViewById<TextViewCustom>(R.id.settlementNo).text.toString(), userUpdate = PreferencesManager(this.context!!).employeeUserName(), imageName = image.name)) { response ->
            if (response != null && response.return_code == Status.SUCCESS) {
                // The destination is the reply's return_description with the first occurrence of
                // the image name removed; for example, "sign/A1/x.png" with image "x.png" becomes
                // "sign/A1/".
                val fileDetail = FileDetail(image.path, response.return_description.replaceFirst(image.name, ""))

                val onCallBackTransfer = object : FileTransfer.OnCallBack {
                    // Only onSuccess sets this flag, and onError and onFileNotFound record
                    // nothing, so onFinish reports failure unless a success came first.
                    private var uploaded = false

                    override fun onStart() {

                    }

                    override fun onSuccess() {
                        uploaded = true
                    }

                    override fun onError(error: String) {}
                    override fun onFinish() {
                        // The settlement counts as saved only once its signature is on the server.
                        if (!uploaded) {
                            dialog.dismiss()
                            showError("บันทึกส่งเงินเข้าศูนย์ไม่สำเร็จ\nกรุณาลองใหม่อีกครั้ง")
                            return
                        }
                        // Shows the spinner and hides both panels, so the screen stays in a
                        // loading state until the getSettlement reply triggered from the OK button
                        // repaints it.
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.createSettlementView).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.settlementView).visibility = View.GONE
                        dialog.dismiss()
                        Dialog(context!!)
                                .setMessage("บันทึกส่งเงินเข้าศูนย์เรียบร้อย")
                                .setOKButtonTextColor(R.color.colorWhite)
                                .setOKButton(resources.getString(R.string.text_dialog_ok), object : Dialog.OnClickListener {
                                    override fun onClick() {
                                        getSettlement()
                                    }
                                }).showSuccess()
                    }

                    override fun onFileNotFound(error: String) {

                    }
                }

                // The transfer is built with the file detail and callback, and nothing else here
                // calls into it, so its outcome arrives only through onCallBackTransfer.
                FileTransfer(this@SettlementFragment.context, fileDetail, onCallBackTransfer)
            } else {
                // A null reply and a non-SUCCESS code end the same way, and nothing is uploaded.
                dialog.dismiss()
                showError("บันทึกส่งเงินเข้าศูนย์ไม่สำเร็จ\nกรุณาลองใหม่อีกครั้ง")
            }
        }

    }


    /**
     * Shows the not-found view and stops the spinner, but leaves the create and settlement panels
     * untouched.
     */
    private fun notFound() {
        requireView().findViewById<LinearLayout>(R.id.notFoundView).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }


    /**
     * Throws RuntimeException when the host does not implement OnHomeListener, so the fragment can
     * only be attached to such a host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnHomeListener) {
            homeListener = context
        } else {
            throw RuntimeException("$context must implement OnHomeListener")
        }
    }

    companion object {

        /**
         * Sets an empty argument Bundle, so onCreate always finds non-null arguments.
         */
        @JvmStatic
        fun newInstance() =
                SettlementFragment().apply {
                    arguments = Bundle()
                }
    }
}
