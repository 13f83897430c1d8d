/*
 * Shows the locally stored bills for one status, with a bill-number search, running totals and a
 * scan button. A status choice, made first as "NONE" at the end of initializeView and later
 * through DialogStatus, is kept as the tag of textStatus and starts a LoadBill task, which reads
 * BillData off the main thread. That task refills the shared bills list and gives the result to
 * the adapter. Search text then filters that list in memory, and notifyDataSetChanged refreshes
 * the adapter and both count labels. A tapped row goes to the host activity through
 * OnHomeListener.
 */
package com.dalrevio.mobile.epod.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.DialogStatus
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.adapter.BillsAdapter
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.listener.OnHomeListener
import com.dalrevio.mobile.epod.model.Bill
import service.library.app.listener.RecyclerItemClickListener
import service.library.app.widget.ButtonCustom
import service.library.app.widget.EditTextCustom
import service.library.app.widget.TextViewCustom
import service.library.app.widget.VerticalSpaceItemDecoration

class BillListFragment : BaseFragment(), DialogStatus.OnStatusListener {

    companion object {
        @JvmStatic
        fun newInstance() =
            BillListFragment().apply {
                arguments = Bundle()
            }
    }

    /**
     * Holds the full result of the latest load; searchBill always filters from here, so clearing
     * the search can restore the whole list without a database read.
     */
    private var bills: ArrayList<Bill> = ArrayList()
    private lateinit var billsAdapter: BillsAdapter
    private lateinit var database: BillData
    private lateinit var homeListener: OnHomeListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bill_list, container, false)
    }

    override fun initializeObject() {
        super.initializeObject()
        // Both database and billsAdapter must exist before initializeView runs, because its call
        // to onSelectStatus starts a load that uses them.
        database = BillData(requireContext())
        billsAdapter = BillsAdapter(requireContext())
    }

    override fun initializeView() {
        super.initializeView()
        requireView().findViewById<EditTextCustom>(R.id.editSearchBillNo).let {
            // AllCaps upper-cases what is typed, and searchBill's contains() is case-sensitive, so
            // matching works only against upper-case bill and invoice numbers.
            it.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        }
        requireView().findViewById<EditTextCustom>(R.id.editSearchBillNo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val keyword = p0.toString()
                // A non-empty keyword shows a filtered copy; an empty one points the adapter back
                // at the full bills list.
                if (keyword.isNotEmpty()) {
                    billsAdapter.bills = searchBill(keyword)
                    notifyDataSetChanged()
                } else {
                    billsAdapter.bills = bills
                    notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        requireView().findViewById<TextViewCustom>(R.id.textStatus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The current status code comes from the textStatus tag, and this fragment is
                // passed as the dialog's OnStatusListener.
                val dialogStatus = DialogStatus(requireContext(), requireView().findViewById<TextViewCustom>(R.id.textStatus).tag.toString(), this@BillListFragment)
                dialogStatus.show()
            }
        })

        requireView().findViewById<ButtonCustom>(R.id.buttonScan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val baseActivity = requireActivity() as BaseActivity
                baseActivity.startScanBarcodeActivity()
            }
        })
        // Sets the first status and so triggers the first load.
        onSelectStatus(requireContext().resources.getString(R.string.text_bill_status_none), "NONE")
    }

    override fun initializeRecyclerView() {
        super.initializeRecyclerView()
        requireView().findViewById<RecyclerView>(R.id.recyclerBill).adapter = billsAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerBill).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerBill).addOnItemTouchListener(RecyclerItemClickListener(requireContext(), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Checks the position against the list the adapter holds now, which may be a
                // shorter filtered list.
                if (position < billsAdapter.itemCount) {
                    homeListener.onBillDetail(billsAdapter.bills[position])
                }
            }
        }))
        requireView().findViewById<RecyclerView>(R.id.recyclerBill).addItemDecoration(VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen._5sdp)))
    }

    override fun onSelectStatus(statusName: String, statusCode: String) {
        requireView().findViewById<TextViewCustom>(R.id.textStatus).text = statusName
        requireView().findViewById<TextViewCustom>(R.id.textStatus).tag = statusCode
        // Each status change starts a new task; the label and tag are updated at once, before the
        // data arrives.
        LoadBill(statusCode).execute()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here stops a host without OnHomeListener at attach time, so homeListener is set
        // before any row can be tapped.
        if (context is OnHomeListener) {
            homeListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnHomeListener")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun notifyDataSetChanged() {
        billsAdapter.notifyDataSetChanged()
        // The count is of the rows shown, so while a search is active it counts only the matches,
        // followed by a fixed unit suffix.
        requireView().findViewById<TextViewCustom>(R.id.amountBill).text = billsAdapter.itemCount.toString() + " บิล"
        requireView().findViewById<TextViewCustom>(R.id.amountBox).text = totalBox().toString() + " กล่อง"
    }

    private fun totalBox(): Int {
        var total = 0
        for (bill in billsAdapter.bills) {
            // Adds each shown bill's box_amount after toInt(); bills with 2 and 3 boxes give 5.
            total += bill.box_amount.toInt()
        }

        return total
    }

    fun setBillNo(bill_no: String) {
        // Setting the text fires the TextWatcher above, so a scanned bill number filters the list
        // just as typing would.
        requireView().findViewById<EditTextCustom>(R.id.editSearchBillNo).setText(bill_no)
    }

    fun loadBill() {
        // Reloads with the status code kept in the textStatus tag by onSelectStatus.
        LoadBill(requireView().findViewById<TextViewCustom>(R.id.textStatus).tag.toString()).execute()
    }

    private inner class LoadBill(status: String) : AsyncTask<String, Void, ArrayList<Bill>>() {

        var billStatus = ""

        init {
            billStatus = status
        }

        override fun onPreExecute() {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }

        override fun doInBackground(vararg p0: String?): ArrayList<Bill> {
            return database.getBillByStatus(billStatus)
        }

        override fun onPostExecute(result: ArrayList<Bill>) {
            // The screen may be gone by the time the load finishes.
            if (view == null) return
            bills.clear()
            bills.addAll(result)

            // After a reload the adapter gets the new result even if search text is still in the
            // box; the filter is applied again only on the next text change.
            billsAdapter.bills = result
            notifyDataSetChanged()
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        override fun onProgressUpdate(vararg values: Void?) {}
    }

    fun searchBill(keyword: String): ArrayList<Bill> {
        val result = ArrayList<Bill>()

        for (bill in bills) {
            // Customer "1" is searched by invoice number only
            if (bill.customer_id == "1") {
                if (bill.invoice_no.contains(keyword)) {
                    result.add(bill)
                }
            } else {
                // Other customers match on either field; keyword "AB12" matches bill_no "XAB123"
                // or an invoice_no that contains it.
                if (bill.bill_no.contains(keyword) || bill.invoice_no.contains(keyword)) {
                    result.add(bill)
                }
            }
        }
        return result
    }

}
