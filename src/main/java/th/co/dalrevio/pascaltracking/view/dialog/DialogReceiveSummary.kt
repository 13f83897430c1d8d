/*
 * Turns a ResponseUpdateBillReceive into follow-up UI as soon as it is constructed. If any bill
 * has update_success false, it lists the distinct failed bill numbers in DialogReceiveError;
 * otherwise it shows a library success dialog. The error dialog's retry button passes the failed
 * entries back through OnCallBack.onRetry, and its cancel button calls onCancel. The success OK
 * button calls onSuccess. ReceiveErrorAdapter draws one row per failed bill number.
 */
package th.co.dalrevio.pascaltracking.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import service.library.app.Dialog
import service.library.app.widget.ButtonCustom
import service.library.app.widget.TextViewCustom
import service.library.app.widget.VerticalSpaceItemDecoration

import th.co.dalrevio.pascaltracking.R
import th.co.dalrevio.pascaltracking.model.UpdateBillReceive
import th.co.dalrevio.pascaltracking.model.response.ResponseUpdateBillReceive

/**
 * All work happens in init, so constructing the object shows a dialog, and the callback must be
 * ready beforehand.
 */
class DialogReceiveSummary(val context: Context, val response: ResponseUpdateBillReceive, val onCallBack: OnCallBack) {
    init {
        // Builds a comma-joined list of distinct failed bill numbers. For example, A failed, B ok,
        // A failed and C failed give "A,C".
        var bill_error : String = ""
        for (b in response.bill_list) {
            if (!b.update_success && !bill_error.split(",").contains(b.bill_no)) bill_error += "${if (bill_error.isEmpty()) "" else ","}${b.bill_no}"
        }

        // A non-empty string means at least one entry failed.
        if (bill_error.isNotEmpty()) {
            // The string is split back into a list, so the dialog receives each failed bill number
            // once.
            val dialog = DialogReceiveError(context, bill_error.split(","), response, onCallBack)
            dialog.show()
        }
        else {
            // The OK listener is the only path to onSuccess.
            val dialog = Dialog(context).setMessage("บันทึกรับสินค้าเรียบร้อย").setOKButton(context.resources.getString(R.string.text_dialog_ok), object : Dialog.OnClickListener {
                override fun onClick() {
                    onCallBack.onSuccess()
                }
            })
            dialog.showSuccess()
        }
    }

    /**
     * Error dialog that the user cannot cancel and must leave through either its cancel button or
     * its retry button.
     */
    class DialogReceiveError(context: Context, bill_error : List<String>, val response: ResponseUpdateBillReceive, val onCallBack: OnCallBack) : android.app.Dialog(context) {
        init {
            window!!.requestFeature(Window.FEATURE_NO_TITLE)
            window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.dialog_receive_error)
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            val adapter = ReceiveErrorAdapter(context)
            adapter.set(bill_error)
            findViewById<RecyclerView>(R.id.recyclerBill)!!.adapter = adapter
            findViewById<RecyclerView>(R.id.recyclerBill)!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.recyclerBill)!!.addItemDecoration(
                VerticalSpaceItemDecoration(context.resources.getDimensionPixelOffset(R.dimen._5sdp))
            )

            // This counts distinct bill numbers, so "A,C" gives 2.
            val amount = bill_error.size
            val message = "รายการรับสินค้าไม่สำเร็จ ${amount} บิล"
            findViewById<TextViewCustom>(R.id.message)!!.setText(message)

            findViewById<ButtonCustom>(R.id.cancel).setOnClickListener {
                // Dismissing before the callback closes this dialog before the caller reacts.
                dismiss()
                onCallBack.onCancel()
            }

            findViewById<ButtonCustom>(R.id.update).setOnClickListener {
                // The retry list is rebuilt from the full response, not from bill_error, so a bill
                // number that failed twice appears twice here.
                val bill_list : ArrayList<UpdateBillReceive> = arrayListOf()
                response.bill_list.forEach { b ->
                    b.let {
                        if (!b.update_success) bill_list.add(b)
                    }
                }

                dismiss()
                onCallBack.onRetry(bill_list)
            }
        }

        /**
         * Once shown, the window is set to full width and to content height.
         */
        override fun show() {
            super.show()
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        override fun dismiss() {
            super.dismiss()
            gc()
        }

        private fun gc(){
            System.gc()
            System.runFinalization()
            Runtime.getRuntime().gc()
        }
    }

    class ReceiveErrorAdapter(var context: Context) : RecyclerView.Adapter<ReceiveErrorAdapter.BillViewHolder>() {
        /**
         * lateinit means getItemCount throws UninitializedPropertyAccessException if set was never
         * called. The dialog calls set before attaching the adapter.
         */
        private lateinit var bill : List<String>

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_receive_error, parent, false)
            return BillViewHolder(view)
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        fun set(bill : List<String>) {
            this.bill = bill
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return bill.size
        }

        override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
            holder.bind(bill[position])
        }

        inner class BillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(bill : String) {
                itemView.findViewById<TextViewCustom>(R.id.bill)!!.text = bill
            }
        }
    }

    /**
     * The success dialog's OK button calls onSuccess. The error dialog calls onRetry with the
     * failed entries or onCancel, and it dismisses itself before either call.
     */
    interface OnCallBack {
        fun onSuccess()
        fun onRetry(bill_list : ArrayList<UpdateBillReceive>)
        fun onCancel()
    }
}
