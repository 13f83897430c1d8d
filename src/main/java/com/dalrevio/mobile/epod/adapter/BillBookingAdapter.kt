/*
 * Shows a list of BillBooking records as RecyclerView rows. Each row gets bill number, amount, job
 * number, address, invoice, customer name and a one-letter coloured type badge. The list lives in
 * the adapter: add appends one item and addAll replaces the whole list. Neither call tells
 * RecyclerView about the change, so the caller must trigger a refresh afterwards. Binding goes
 * through onCreateViewHolder, which inflates the row, and then BillViewHolder.bind, which fills
 * it.
 */
package com.dalrevio.mobile.epod.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.model.BillBooking

import service.library.app.widget.TextViewCustom
import service.library.util.ValidateUtils

class BillBookingAdapter(context: Context) : RecyclerView.Adapter<BillBookingAdapter.BillViewHolder>(){
    var context: Context = context
    var bills: ArrayList<BillBooking> = ArrayList()

    fun add(bill: BillBooking){
        bills.add(bill)
    }

    /**
     * Clears the list first, so the adapter ends up holding only the items passed in. The
     * qualifier on this.bills tells the field apart from the parameter of the same name.
     */
    fun addAll(bills: ArrayList<BillBooking>) {
        this.bills.clear()
        this.bills.addAll(bills)
    }

    /**
     * Expects a position from 0 up to but not including getItemCount(). Any other position makes
     * the list access throw.
     */
    fun get(position: Int): BillBooking{
        return bills.get(position)
    }

    override fun getItemCount(): Int {
        return bills.size
    }

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        holder.bind(bills.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself. The parent is
        // still passed so the row's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bill_booking, parent, false)
        return BillViewHolder(view)
    }

    inner class BillViewHolder : RecyclerView.ViewHolder{
        constructor(itemView: View) : super(itemView){}

        /**
         * Optional fields use the same fallback: a value that ValidateUtils.isEmpty reports as
         * empty is shown as "-". Otherwise the address is trimmed and the invoice is upper-cased.
         */
        fun  bind(bill: BillBooking){
            itemView.findViewById<TextViewCustom>(R.id.textBillNo)!!.setText(bill.bill_no)
            itemView.findViewById<TextViewCustom>(R.id.textAmount)!!.setText(bill.box_amount)
            itemView.findViewById<TextViewCustom>(R.id.textJobNo)!!.setText(bill.job_no)
            if(!ValidateUtils.isEmpty(bill.recipient_address)){
                itemView.findViewById<TextViewCustom>(R.id.textAddress)!!.setText(bill.recipient_address!!.trim())
            }
            else{
                itemView.findViewById<TextViewCustom>(R.id.textAddress)!!.setText("-")
            }
            if(!ValidateUtils.isEmpty(bill.invoice_no)){
                itemView.findViewById<TextViewCustom>(R.id.textInvoice)!!.setText(bill.invoice_no!!.toUpperCase())
            }
            else{
                itemView.findViewById<TextViewCustom>(R.id.textInvoice)!!.setText("-")
            }
            if(!ValidateUtils.isEmpty(bill.recipient)){
                itemView.findViewById<TextViewCustom>(R.id.textCustomerName)!!.setText(bill.recipient)
            }
            else{
                itemView.findViewById<TextViewCustom>(R.id.textCustomerName)!!.setText("-")
            }
            // The badge is chosen by precedence, with case-sensitive matches. A bill_type of "GR"
            // always gives R, even when bill_express is "Y". A non-GR bill with express "Y" gives
            // E. Every other case gives N. Each branch sets both the letter and its matching
            // background.
            if(bill.bill_type.equals("GR")){
                itemView.findViewById<TextViewCustom>(R.id.textBillType)!!.setText("R")

                itemView.findViewById<LinearLayout>(R.id.layoutBillType)!!.setBackgroundDrawable(
                    itemView.resources.getDrawable(R.drawable.background_type_r)
                )
            }
            else if(bill.bill_express.equals("Y")){
                itemView.findViewById<TextViewCustom>(R.id.textBillType)!!.setText("E")
                itemView.findViewById<LinearLayout>(R.id.layoutBillType)!!.setBackgroundDrawable(
                    itemView.resources.getDrawable(R.drawable.background_type_e)
                )
            }
            else{
                itemView.findViewById<TextViewCustom>(R.id.textBillType)!!.setText("N")
                itemView.findViewById<LinearLayout>(R.id.layoutBillType)!!.setBackgroundDrawable(
                    itemView.resources.getDrawable(R.drawable.background_type_n)
                )
            }
        }
    }
}
