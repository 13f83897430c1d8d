/*
 * Shows a list of Bill records as RecyclerView rows with a document number, address, job type,
 * amount, invoice and receiver labels, and a coloured type background. Items only arrive through
 * addJobBill, which appends without notifying RecyclerView. Each row is filled by
 * BillViewHolder.bind, which reads label templates from string resources.
 */
package com.dalrevio.mobile.epod.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.model.Bill

import service.library.app.widget.TextViewCustom
import service.library.util.ValidateUtils

class BillsAdapter(context: Context) : RecyclerView.Adapter<BillsAdapter.BillViewHolder>() {
    var context: Context = context
    var bills: ArrayList<Bill> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.itemview_bill, parent, false)
        return BillViewHolder(view)
    }

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        holder.bind(bills.get(position))
    }

    override fun getItemCount(): Int {
        return bills.size
    }

    /**
     * Appends to the end of the list. Nothing is cleared or de-duplicated, so adding the same bill
     * twice shows two rows.
     */
    fun addJobBill(bill: Bill) {
        bills.add(bill)
    }

    inner class BillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(bill: Bill) {
            // When customer_id is "1", the invoice number is shown upper-cased instead of bill_no.
            // On that path invoice_no must be non-null, or the non-null assertion throws.
            itemView.findViewById<TextViewCustom>(R.id.textDoNo)!!.text =
                if (bill.customer_id == "1") bill.invoice_no!!.toUpperCase() else bill.bill_no
            // recipient_address must be non-null here, unlike the empty check used for the invoice
            // and recipient below.
            itemView.findViewById<TextViewCustom>(R.id.textAddress)!!.text =
                bill.recipient_address!!.trim()
            itemView.findViewById<TextViewCustom>(R.id.textJobType)!!.text = bill.job_type
            itemView.findViewById<TextViewCustom>(R.id.textAmount)!!.text = bill.box_amount
            // The value is put into the resource template by replacing every "-" in it. For a
            // template such as "Inv -" and invoice "ab1", the result is "Inv AB1". An empty value
            // leaves the template unchanged.
            if (!ValidateUtils.isEmpty(bill.invoice_no)) {
                itemView.findViewById<TextViewCustom>(R.id.textInvoice)!!.text =
                    itemView.resources.getString(R.string.text_invoice)
                        .replace("-", bill.invoice_no!!.toUpperCase())
            } else
                itemView.findViewById<TextViewCustom>(R.id.textInvoice)!!.text =
                    itemView.resources.getString(R.string.text_invoice)
            if (!ValidateUtils.isEmpty(bill.recipient))
                itemView.findViewById<TextViewCustom>(R.id.textRecipient)!!.text =
                    itemView.resources.getString(R.string.text_receiver).replace("-", bill.recipient!!)
            else
                itemView.findViewById<TextViewCustom>(R.id.textRecipient)!!.text =
                    itemView.resources.getString(R.string.text_receiver)
            // job_type must be non-null. Here it is the badge code directly: "E", "N" and "R" pick
            // their own backgrounds, and any other value gets the default background.
            when (bill.job_type!!) {
                "E" -> itemView.findViewById<LinearLayout>(R.id.layoutDoType)!!.setBackgroundDrawable(
                    itemView.resources.getDrawable(R.drawable.background_type_e))
                "N" -> itemView.findViewById<LinearLayout>(R.id.layoutDoType)!!.setBackgroundDrawable(
                    itemView.resources.getDrawable(R.drawable.background_type_n))
                "R" -> itemView.findViewById<LinearLayout>(R.id.layoutDoType)!!.setBackgroundDrawable(
                    itemView.resources.getDrawable(R.drawable.background_type_r))
                else -> itemView.findViewById<LinearLayout>(R.id.layoutDoType)!!.setBackgroundDrawable(
                    itemView.resources.getDrawable(R.drawable.background_type_default))
            }
        }
    }
}
