/*
 * Feeds a RecyclerView one row per TruckManifestBill, showing received against total boxes in
 * green or red. set, addAll and clear change the backing list and notify the adapter so the rows
 * redraw. onBindViewHolder passes the bill at each position to the holder, which sets the row's
 * text, colour and icon.
 */
package th.co.dalrevio.pascaltracking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import service.library.app.widget.TextViewCustom

import th.co.dalrevio.pascaltracking.R
import th.co.dalrevio.pascaltracking.model.TruckManifestBill

class BillReceiveAdapter(var context: Context) : RecyclerView.Adapter<BillReceiveAdapter.BillViewHolder>() {
    /**
     * Positions passed to get, set and onBindViewHolder index this list.
     */
    private var bills = ArrayList<TruckManifestBill>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_bill_receive, parent, false)
        return BillViewHolder(view)
    }

    /**
     * Replaces one entry and redraws only that row; an index outside the list throws.
     */
    operator fun set(position: Int, bill: TruckManifestBill) {
        bills[position] = bill
        notifyItemChanged(position)
    }

    operator fun get(position: Int): TruckManifestBill {
        return bills[position]
    }

    fun add(bill: TruckManifestBill) {
        bills.add(bill)
    }

    /**
     * Replaces rather than appends: the old bills are cleared first, then the whole list is
     * redrawn.
     */
    fun addAll(bills: ArrayList<TruckManifestBill>) {
        this.bills.clear()
        this.bills.addAll(bills)
        notifyDataSetChanged()
    }

    fun clear() {
        bills.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return bills.size
    }

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        holder.bind(bills[position])
    }

    inner class BillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bill: TruckManifestBill) {
            itemView.findViewById<TextViewCustom>(R.id.bill).text = bill.bill_no
            // Shows, for example, 3/5 when 3 of 5 boxes are received.
            itemView.findViewById<TextViewCustom>(R.id.receive).text = bill.receive_amount.toString() + "/" + bill.bill_amount
            // bill_amount is a String parsed here; 5/5 gets green text and the success icon, while
            // 3/5 gets red text and the alert icon.
            if (bill.receive_amount == bill.bill_amount.toInt()) {
                itemView.findViewById<TextViewCustom>(R.id.bill).setTextColor(itemView.resources.getColor(R.color.colorGreenUnSelect))
                itemView.findViewById<TextViewCustom>(R.id.receive).setTextColor(itemView.resources.getColor(R.color.colorGreenUnSelect))
                itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.image_success)
                itemView.findViewById<ImageView>(R.id.image).setColorFilter(itemView.resources.getColor(R.color.colorGreenUnSelect))
            } else {
                itemView.findViewById<TextViewCustom>(R.id.bill).setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
                itemView.findViewById<TextViewCustom>(R.id.receive).setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
                itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.image_alert2)
                itemView.findViewById<ImageView>(R.id.image).setColorFilter(itemView.resources.getColor(R.color.colorRedUnSelect))
            }
        }
    }
}
