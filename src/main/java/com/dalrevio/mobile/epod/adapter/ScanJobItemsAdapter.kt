/*
 * Lists scanned job bills as RecyclerView rows. bind shows each bill's document number, address,
 * type, box count, invoice and recipient, and sets a background that depends on the job type.
 * Bills are added one at a time through addJobBill, which appends to the public jobBills list but
 * sends no change notification. The caller therefore has to notify the adapter before the new row
 * appears.
 */
package com.dalrevio.mobile.epod.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.model.JobBill

import service.library.app.widget.TextViewCustom
import service.library.util.ValidateUtils

class ScanJobItemsAdapter(var context: Context) : RecyclerView.Adapter<ScanJobItemsAdapter.BillViewHolder>() {
    /**
     * This property is public and mutable. onBindViewHolder and getItemCount read whatever list it
     * currently holds.
     */
    var jobBills: ArrayList<JobBill> = ArrayList<JobBill>()

    inner class BillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(jobBill: JobBill) {
            // For customer_id "1" the row shows the invoice number in upper case, and for every
            // other customer it shows bill_no.
            itemView!!.findViewById<TextViewCustom>(R.id.textDoNo).setText(
                if (jobBill.customer_id == "1") jobBill.invoice_no.toUpperCase() else jobBill.bill_no
            )
            itemView.findViewById<TextViewCustom>(R.id.textAddress).setText(jobBill.recipient_address.trim())
            itemView.findViewById<TextViewCustom>(R.id.textJobType).setText(jobBill.job_type)
            itemView.findViewById<TextViewCustom>(R.id.textAmount).setText(jobBill.box_amount)

            // Every "-" in the text_invoice string is replaced by the upper-cased invoice number.
            // When the invoice is empty, the string is shown unchanged.
            if (!ValidateUtils.isEmpty(jobBill.invoice_no)) {
                itemView.findViewById<TextViewCustom>(R.id.textInvoice)
                    .setText(itemView.resources.getString(R.string.text_invoice).replace("-", jobBill.invoice_no.toUpperCase()))
            } else {
                itemView.findViewById<TextViewCustom>(R.id.textInvoice)
                    .setText(itemView.resources.getString(R.string.text_invoice))
            }

            // The recipient is filled in the same way: each "-" in text_receiver becomes the
            // recipient, and an empty recipient leaves the plain string.
            if (!ValidateUtils.isEmpty(jobBill.recipient)) {
                itemView.findViewById<TextViewCustom>(R.id.textRecipient)
                    .setText(itemView.resources.getString(R.string.text_receiver).replace("-", jobBill.recipient))
            } else {
                itemView.findViewById<TextViewCustom>(R.id.textRecipient)
                    .setText(itemView.resources.getString(R.string.text_receiver))
            }

            // The types "N", "R" and "E" each get their own background, and any other value gets
            // the default one. Setting the background on every bind keeps recycled rows from
            // showing an earlier bill's color.
            when (jobBill.job_type) {
                "N" -> itemView.findViewById<LinearLayout>(R.id.layoutDoType)
                    .setBackgroundDrawable(itemView.resources.getDrawable(R.drawable.background_type_n))
                "R" -> itemView.findViewById<LinearLayout>(R.id.layoutDoType)
                    .setBackgroundDrawable(itemView.resources.getDrawable(R.drawable.background_type_r))
                "E" -> itemView.findViewById<LinearLayout>(R.id.layoutDoType)
                    .setBackgroundDrawable(itemView.resources.getDrawable(R.drawable.background_type_e))
                else -> itemView.findViewById<LinearLayout>(R.id.layoutDoType)
                    .setBackgroundDrawable(itemView.resources.getDrawable(R.drawable.background_type_default))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        return BillViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_scan_job, parent, false))
    }

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        holder.bind(jobBills[position])
    }

    override fun getItemCount(): Int {
        return jobBills.size
    }

    /**
     * The new item is only appended, so a RecyclerView that is already shown will not display it
     * until it is notified.
     */
    fun addJobBill(bill: JobBill) {
        jobBills.add(bill)
    }
}
