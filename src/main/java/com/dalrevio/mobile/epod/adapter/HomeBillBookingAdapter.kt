/*
 * Lists bill bookings in a RecyclerView, one item_home_bill_booking row per bill. add appends one
 * bill and addAll replaces the whole list. onBindViewHolder hands each bill to
 * BillViewHolder.bind, which fills in the bill, job and box fields, shows a dash for an empty
 * invoice or recipient, picks an R, E or N type badge and shades the row by its position.
 */
package com.dalrevio.mobile.epod.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.model.BillBooking

import kotlinx.android.synthetic.main.item_home_bill_booking.view.*

import service.library.util.ValidateUtils

class HomeBillBookingAdapter(var context: Context) : RecyclerView.Adapter<HomeBillBookingAdapter.BillViewHolder>() {

    private var bills = arrayListOf<BillBooking>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_bill_booking, parent, false)
        return BillViewHolder(itemView)
    }

    fun get(position: Int): BillBooking {
        return bills[position]
    }

    fun add(bill: BillBooking) {
        bills.add(bill)
    }

    fun addAll(bills: ArrayList<BillBooking>) {
        // This replaces rather than appends: the old bills are cleared first, so passing an empty
        // list leaves no rows.
        this.bills.clear()
        this.bills.addAll(bills)
    }

    override fun getItemCount(): Int {
        return bills.size
    }

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        holder.bind(bills[position])
    }

    inner class BillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(billBooking: BillBooking) {

            itemView.textBillNo.text = billBooking.bill_no

            itemView.textAmount.text = billBooking.box_amount

            itemView.textJobNo.text = billBooking.job_no

            // Invoice and recipient both fall back to a dash when ValidateUtils.isEmpty says so,
            // and both branches set the text, so a recycled row never keeps the previous bill's
            // value. A present invoice is upper-cased, so inv-12 shows as INV-12.
            if (!ValidateUtils.isEmpty(billBooking.invoice_no)) {
                itemView.textInvoice.text = billBooking.invoice_no.toUpperCase()
            } else {
                itemView.textInvoice.text = "-"
            }

            if (!ValidateUtils.isEmpty(billBooking.recipient)) {
                itemView.textCustomerName.text = billBooking.recipient
            } else {
                itemView.textCustomerName.text = "-"
            }

            // Type badge: GR bills show R, express bills show E, all others N
            if (billBooking.bill_type == "GR") {
                itemView.textBillType.text = "R"
                itemView.layoutBillType.setBackgroundColor(itemView.resources.getColor(R.color.color_type_r))
            } else {
                // This is reached only when bill_type is not GR, so a GR bill whose bill_express
                // is Y still shows R.
                if (billBooking.bill_express == "Y") {
                    itemView.textBillType.text = "E"
                    itemView.layoutBillType.setBackgroundColor(itemView.resources.getColor(R.color.color_type_e))
                } else {
                    itemView.textBillType.text = "N"
                    itemView.layoutBillType.setBackgroundColor(itemView.resources.getColor(R.color.color_type_n))
                }
            }

            // Alternate row background colours
            if(adapterPosition % 2 != 0) {
                // Positions 1, 3 and 5 take colorWhiteItem, while 0, 2 and 4 take colorWhite. The
                // colour is set on every bind, so a recycled row gets the colour for its new
                // position.
                itemView.layoutRoot.setBackgroundColor(itemView.resources.getColor(R.color.colorWhiteItem))
            } else {
                itemView.layoutRoot.setBackgroundColor(itemView.resources.getColor(R.color.colorWhite))
            }
        }

    }
}
