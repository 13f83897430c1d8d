/*
 * Shows settlement bills as rows with a bill number, a COD amount formatted as currency and a
 * payment date-time. setBill keeps the caller's list by reference and rebinds all rows.
 * getBillList returns that same list. Edits made through either reference therefore change what
 * the adapter binds, but the rows update only after a notification.
 */
package com.dalrevio.mobile.epod.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.SettlementBill

import service.library.app.widget.TextViewCustom

class SettlementBillAdapter : RecyclerView.Adapter<SettlementBillAdapter.BillViewHolder>() {
    private var bills = ArrayList<SettlementBill>()

    /**
     * The list is stored by reference, not copied, so the caller and the adapter share one list
     * from here on.
     */
    fun setBill(bills: ArrayList<SettlementBill>) {
        this.bills = bills
        notifyDataSetChanged()
    }

    fun getBillList(): ArrayList<SettlementBill> {
        return this.bills
    }

    inner class BillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bill: SettlementBill) {
            // billNo is set as it is, while the amount and the date go through the Utils
            // formatters.
            itemView.findViewById<TextViewCustom>(R.id.billNo).setText(bill.billNo)
            itemView.findViewById<TextViewCustom>(R.id.codAmount).setText("•  จำนวนเงิน : " +
                    Utils.displayCurrencyFormat(bill.codAmount))
            itemView.findViewById<TextViewCustom>(R.id.payDate).setText("•  วันที่เก็บเงิน : " +
                    Utils.convertDateTime(bill.payDate))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        return BillViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.itemview_settelment_bill, parent, false))
    }

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        // The position indexes the current shared list. That list must not shrink before the
        // adapter is notified, or this lookup fails.
        holder.bind(bills[position])
    }

    override fun getItemCount(): Int {
        return bills.size
    }
}
