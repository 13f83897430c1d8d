/*
 * Shows one row per entry of a map from box keys to ScanQR. Each row has a box label and a green
 * success or red alert state depending on isScan. Calling set replaces the whole map and redraws
 * every row. Each row position is turned into a zero-padded key, so the map must hold consecutive
 * keys starting at "001". A missing key crashes binding.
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
import th.co.dalrevio.pascaltracking.model.ScanQR

class BillBoxAdapter(var context: Context) : RecyclerView.Adapter<BillBoxAdapter.BillViewHolder>() {

    /**
     * Rows are found by key, never by iteration, so the HashMap's order does not affect display
     * order.
     */
    private var boxs: HashMap<String, ScanQR> = hashMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        return BillViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemview_bill_box, parent, false))
    }

    fun set(boxs: HashMap<String, ScanQR>) {
        this.boxs = boxs
        notifyDataSetChanged()
    }

    /**
     * The row count equals the number of map entries, whatever their keys are.
     */
    override fun getItemCount(): Int = this.boxs.size

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        // Turns the 0-based position into a 1-based box number.
        val list_box = position + 1

        // Box keys are zero-padded to three digits
        val box = (if (list_box < 10) "00$list_box" else if (list_box < 100) "0$list_box" else list_box.toString())

        val billBox = boxs[box]

        // The !! throws if no entry exists for the padded key.
        holder.bind(list_box, billBox!!.isScan)
    }

    inner class BillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(box: Int, isScan: Boolean) {
            // Every "x" in the string template is replaced by the box number.
            itemView.findViewById<TextViewCustom>(R.id.box).text = itemView.resources.getString(R.string.text_box_order).replace("x", box.toString())
            itemView.findViewById<TextViewCustom>(R.id.status).text = itemView.resources.getString(R.string.text_box_order)

            // Rows are recycled, so both branches set the text, colours, image and tint. This
            // keeps a previous row's state from showing through.
            if (isScan) {
                itemView.findViewById<TextViewCustom>(R.id.status).text = itemView.resources.getString(R.string.text_box_success)
                itemView.findViewById<TextViewCustom>(R.id.box).setTextColor(itemView.resources.getColor(R.color.colorGreenUnSelect))
                itemView.findViewById<TextViewCustom>(R.id.status).setTextColor(itemView.resources.getColor(R.color.colorGreenUnSelect))
                itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.image_success)
                itemView.findViewById<ImageView>(R.id.image).setColorFilter(itemView.resources.getColor(R.color.colorGreenUnSelect))
            } else {
                itemView.findViewById<TextViewCustom>(R.id.status).text = itemView.resources.getString(R.string.text_box_unsuccess)
                itemView.findViewById<TextViewCustom>(R.id.box).setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
                itemView.findViewById<TextViewCustom>(R.id.status).setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
                itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.image_alert2)
                itemView.findViewById<ImageView>(R.id.image).setColorFilter(itemView.resources.getColor(R.color.colorRedUnSelect))
            }
        }

    }

}
