/*
 * A screen for finding a delivery job by its number and confirming it. Once the search text
 * reaches 10 characters, a lookup is sent to the API. The bill rows that come back are merged into
 * list items, and the screen shows the count of items and of boxes. The confirm button may first
 * clear or keep the bills already stored on the device, then asks the user to confirm. A
 * successful confirm writes the listed bills and their products to the local database on a
 * background task and then tells the host activity. The adapter's jobBills list is the shared
 * state: it is filled by validateJob and read by totalBox, callConfirmJob and InsertBill.
 */
package com.dalrevio.mobile.epod.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.adapter.ScanJobItemsAdapter
import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.listener.OnHomeListener
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.JobBill
import com.dalrevio.mobile.epod.model.request.ConfirmJob

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_scan.view.*

import service.library.app.Dialog
import service.library.app.DialogCreate
import service.library.app.widget.VerticalSpaceItemDecoration

class ScanFragment : BaseFragment() {

    /**
     * Local bill store. It is checked and cleared before confirming, and filled by InsertBill
     * afterwards.
     */
    lateinit var database: BillData
    private lateinit var dialog: ProgressDialog
    private lateinit var homeListener: OnHomeListener
    private lateinit var scanJobItemsAdapter: ScanJobItemsAdapter
    /**
     * Holds the return_description of a successful confirm. InsertBill passes it to Bill.get for
     * every stored bill, so it is set just before InsertBill is started.
     */
    private var confirmDatetime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    /**
     * Creates the adapter, the progress dialog and the database. The view, listener and list code
     * below dereferences all three, so this must have run first.
     */
    override fun initializeObject() {
        super.initializeObject()
        scanJobItemsAdapter = ScanJobItemsAdapter(context!!)
        dialog = DialogCreate.ProgressDialog(context!!)
        database = BillData(context!!)
    }

    override fun initializeView() {
        super.initializeView()

        requireView().editSearchJobNo.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        requireView().editSearchJobNo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val jobNo = s.toString()
                // The AllCaps filter has already uppercased the text. The lookup fires again on
                // every edit while the text is 10 or more characters, and each lookup clears the
                // list first; a shorter text only clears it.
                clearView()
                if (jobNo.length >= 10) {
                    callScanJob(jobNo)
                }
            }
        })

        requireView().buttonConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // When checkBill reports stored bills, the user chooses: "no delete" keeps them,
                // and "delete" wipes them before continuing. When there are none, deleteBill still
                // runs. In every case confirmJob only opens a further dialog, and nothing is sent
                // until that dialog is accepted.
                if (database.checkBill()) {
                    Dialog(context!!).setDialogCancelable(false)
                            .setMessage(resources.getString(R.string.text_confirm_delete_dialog))
                            .setCancelButtonTextColor(R.color.colorWhite)
                            .setCancelButtonBackgroundResource(R.drawable.selector_gray_left)
                            .setCancelButton(resources.getString(R.string.text_no_delete),
                                    object : Dialog.OnClickListener {
                                        override fun onClick() {
                                            confirmJob()
                                        }
                                    })
                            .setConfirmButtonTextColor(R.color.colorWhite)
                            .setConfirmButton(resources.getString(R.string.text_delete),
                                    object : Dialog.OnClickListener {
                                        override fun onClick() {
                                            database.deleteBill()
                                            confirmJob()
                                        }
                                    })
                            .showConfirm()
                } else {
                    database.deleteBill()
                    confirmJob()
                }

            }
        })

        requireView().buttonScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (activity as BaseActivity?)!!.startScanBarcodeActivity()
            }
        })

        // Starting state: an empty list, zero counts, and confirm disabled until a lookup
        // succeeds.
        clearView()
    }

    override fun initializeRecyclerView() {
        super.initializeRecyclerView()

        requireView().recyclerBill.adapter = scanJobItemsAdapter
        requireView().recyclerBill.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().recyclerBill.addItemDecoration(VerticalSpaceItemDecoration(
                resources.getDimensionPixelOffset(R.dimen._5sdp)))
    }

    /**
     * The lock covers only the body of this method, which starts the request. It does not cover
     * the callback that later calls validateJob.
     */
    @Synchronized
    private fun callScanJob(jobNo: String) {
        // The progress bar is hidden in the callback whatever the result. A null response or a
        // non-success code leaves the list as the text watcher's clearView left it, so confirm
        // stays disabled.
        requireView().progressBar.visibility = View.VISIBLE
        EpodApiRepository.getInstance(context!!).callScanJob(jobNo) { responseJob ->
            if (responseJob != null) {
                if (responseJob.return_code == Status.SUCCESS)
                    validateJob(responseJob)
            }
            requireView().progressBar.visibility = View.GONE
        }
    }

    private fun callConfirmJob(jobNo: String) {
        //call API ขอยืนยัน
        dialog.setMessage(resources.getString(R.string.text_confirm_job_processing) + " " + jobNo)
        dialog.show()
        (activity as BaseActivity).api
        // Builds a comma-separated list of phones by prefixing each non-empty phone with a comma
        // and then dropping the first comma. For example, "081", "" and "082" give ",081,082",
        // which becomes "081,082". An empty list gives "".
        var phone = ""
        for (jobBill in scanJobItemsAdapter.jobBills) {
            if (jobBill.phone.isNotEmpty())
                phone += "," + jobBill.phone
        }
        // On success, the datetime is saved and InsertBill runs; InsertBill dismisses the progress
        // dialog when it finishes. A failure code dismisses the dialog here and shows the server's
        // message. A null response shows the no-response dialog.
        EpodApiRepository.getInstance(context!!).callConfirmJob(
                ConfirmJob(
                        PreferencesManager(context!!).employeeId(),
                        jobNo,
                        phoneNumber = phone.replaceFirst(",", "")
                )
        ) { confirmDrive ->
            if (confirmDrive != null) {
                if (confirmDrive.return_code == Status.SUCCESS) {
                    confirmDatetime = confirmDrive.return_description
                    InsertBill().execute()
                } else {
                    dialog.dismiss()
                    Dialog(context!!).setMessage(confirmDrive.return_description)
                            .setOKButtonTextColor(R.color.colorWhite)
                            .showError()
                }
            } else {
                dialog.dismiss()
                showDialogNotResponseFromServer()
            }

        }
    }

    /**
     * The job number is read from the field and trimmed twice: once for the message, and again
     * when the confirm button is pressed.
     */
    fun confirmJob() {
        Dialog(context!!).setDialogCancelable(false)
                .setMessage(resources.getString(R.string.text_confirm_job) + " " + requireView().editSearchJobNo.text.toString().trim())
                .setConfirmButton(resources.getString(R.string.text_confirm_job2), object : Dialog.OnClickListener {
                    override fun onClick() {
                        callConfirmJob(requireView().editSearchJobNo.text.toString().trim())
                    }
                })
                .setCancelButton(resources.getString(R.string.text_dialog_cancel), object : Dialog.OnClickListener {
                    override fun onClick() {

                    }
                })
                .showConfirmBlue()
    }

    @Synchronized
    private fun validateJob(responseJob: GetJobResponse) {
        // Consecutive rows are merged into one list item while their key matches the previous row.
        // The key is bill_no plus recipient_id, or invoice_no plus recipient_id when the current
        // row's customer_id is "1". countBox sums box_amount over the current run. A run is
        // emitted as a copy of its last row, carrying the summed count, when the key changes or at
        // the final row. For example, rows A(2), A(3), B(1) give: i=0, countBox=2; i=1,
        // countBox=5; i=2, emit A with 5, then B with 1.
        scanJobItemsAdapter.jobBills.clear()

        var countBox = 0
        for (i in 0 until responseJob.bills.size) {
            if (responseJob.bills[i].customer_id != "1") {
                //รวม billNo
                if (i == 0) {
                    // box_amount is a string. toInt throws NumberFormatException if it is not a
                    // whole number.
                    countBox = responseJob.bills[i].box_amount.toInt()
                    // A lone row is added as is, without the JobBill copy that the merged paths
                    // make.
                    if (responseJob.bills.size == 1)
                        scanJobItemsAdapter.addJobBill(responseJob.bills[i])
                } else {
                    // The final row closes the pending run. If it matches, it is folded into that
                    // run; otherwise the run and the final row are both emitted.
                    if (i == responseJob.bills.size - 1) {
                        if ((responseJob.bills[i].bill_no == responseJob.bills[i - 1].bill_no) &&
                                responseJob.bills[i].recipient_id == responseJob.bills[i - 1].recipient_id
                        ) {

                            val jobBill = JobBill(responseJob.bills[i - 1])
                            // Example: the pending run has countBox 5 and the final row has 3
                            // boxes, so the emitted item gets "8".
                            jobBill.box_amount = (responseJob.bills[i].box_amount.toInt() + countBox).toString()
                            scanJobItemsAdapter.addJobBill(jobBill)
                        } else {
                            val jobBill = JobBill(responseJob.bills[i - 1])
                            jobBill.box_amount = countBox.toString()
                            scanJobItemsAdapter.addJobBill(jobBill)

                            val jobBillLast = JobBill(responseJob.bills[i])
                            scanJobItemsAdapter.addJobBill(jobBillLast)
                        }
                    } else {
                        if (responseJob.bills[i].bill_no == responseJob.bills[i - 1].bill_no &&
                                responseJob.bills[i].recipient_id == responseJob.bills[i - 1].recipient_id
                        ) {
                            // Same key: extend the run. Nothing is emitted yet.
                            countBox += responseJob.bills[i].box_amount.toInt()
                        } else {
                            val jobBill = JobBill(responseJob.bills[i - 1])
                            jobBill.box_amount = countBox.toString()
                            scanJobItemsAdapter.addJobBill(jobBill)
                            // Key changed: the previous run is emitted, and a new run starts from
                            // this row's boxes.
                            countBox = responseJob.bills[i].box_amount.toInt()
                        }
                    }

                }
            } else {
                //รวม InvoiceNo
                if (i == 0) {
                    // Same merging as the branch above, but keyed on invoice_no instead of
                    // bill_no.
                    countBox = responseJob.bills[i].box_amount.toInt()
                    if (responseJob.bills.size == 1)
                        scanJobItemsAdapter.addJobBill(responseJob.bills[i])
                } else {
                    if (i == responseJob.bills.size - 1) {
                        if ((responseJob.bills[i].invoice_no == responseJob.bills[i - 1].invoice_no) &&
                                responseJob.bills[i].recipient_id == responseJob.bills[i - 1].recipient_id
                        ) {
                            val jobBill = JobBill(responseJob.bills[i - 1])
                            jobBill.box_amount = (responseJob.bills[i].box_amount.toInt() + countBox).toString()
                            scanJobItemsAdapter.addJobBill(jobBill)
                        } else {
                            val jobBill = JobBill(responseJob.bills[i - 1])
                            jobBill.box_amount = countBox.toString()
                            scanJobItemsAdapter.addJobBill(jobBill)

                            val jobBillLast = JobBill(responseJob.bills[i])
                            scanJobItemsAdapter.addJobBill(jobBillLast)
                        }
                    } else {
                        if (responseJob.bills[i].invoice_no == responseJob.bills[i - 1].invoice_no &&
                                responseJob.bills[i].recipient_id == responseJob.bills[i - 1].recipient_id
                        ) {
                            countBox += responseJob.bills[i].box_amount.toInt()
                        } else {
                            val jobBill = JobBill(responseJob.bills[i - 1])
                            jobBill.box_amount = countBox.toString()
                            scanJobItemsAdapter.addJobBill(jobBill)
                            countBox = responseJob.bills[i].box_amount.toInt()
                        }
                    }
                }
            }
        }
        scanJobItemsAdapter.notifyDataSetChanged()
        // Enabled after any success response, including one with no rows, where the list stays
        // empty.
        requireView().buttonConfirm.isEnabled = true

        // Shows the number of merged items, not the number of raw rows.
        requireView().amountBill.text = scanJobItemsAdapter.itemCount.toString()
        requireView().amountBox.text = totalBox().toString()
        hideKeyBoard()
    }

    /**
     * Sums box_amount over the merged items. This equals the sum over all rows that were folded
     * in.
     */
    private fun totalBox(): Int {
        var total = 0
        for (jobBill in scanJobItemsAdapter.jobBills) {
            total += jobBill.box_amount.toInt()
        }
        return total
    }

    /**
     * Resets both counters and the list, and disables confirm until a lookup succeeds.
     */
    private fun clearView() {
        //clear item
        requireView().amountBill.text = "0"
        requireView().amountBox.text = "0"
        scanJobItemsAdapter.jobBills.clear()
        scanJobItemsAdapter.notifyDataSetChanged()
        requireView().buttonConfirm.isEnabled = false
    }

    /**
     * setText passes through the AllCaps filter and fires the TextWatcher. A number of 10 or more
     * characters therefore starts a lookup exactly as typing would.
     */
    fun setJobNo(job_no: String) {
        requireView().editSearchJobNo.setText(job_no)
    }

    /**
     * A host that does not implement OnHomeListener throws here. homeListener is therefore
     * assigned before InsertBill can use it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnHomeListener) {
            homeListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnHomeListener")
        }
    }

    private inner class InsertBill : AsyncTask<String, Void, String>() {

        override fun onPreExecute() {

        }

        /**
         * For each list item, the bill is skipped when duplicateBill reports its bill_no as
         * already stored. Otherwise the bill is inserted, followed by each of its products. The
         * work runs off the main thread and reads the adapter's list while it runs.
         */
        override fun doInBackground(vararg params: String): String {
            for (jobBill in scanJobItemsAdapter.jobBills) {
                //insert Bill
                if (!database.duplicateBill(jobBill.bill_no)) {
                    database.insertBill(Bill.get(activity!!, jobBill, confirmDatetime))
                    if (!jobBill.bill_product.isEmpty()) {
                        for (jobProduct in jobBill.bill_product) {
                            database.insertBillProduct(jobProduct)
                        }
                    }
                }
            }
            return ""
        }

        override fun onProgressUpdate(vararg values: Void) {

        }

        /**
         * Runs on the main thread. It closes the progress dialog opened in callConfirmJob and then
         * reports success to the host.
         */
        override fun onPostExecute(result: String) {
            dialog.dismiss()

            homeListener.onScanJobSuccess()
        }

    }

    /**
     * Creates the fragment with an empty arguments bundle. onCreate reads no values from it.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
                ScanFragment().apply {
                    arguments = Bundle().apply {

                    }
                }
    }

}
