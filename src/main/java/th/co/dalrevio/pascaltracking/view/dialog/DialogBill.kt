/*
 * Shows one TruckManifestBill in a full-screen, title-less dialog with its bill number, box count
 * and a vertical list of its items built by BillBoxAdapter. The status title and close button are
 * green when the parsed bill_amount equals receive_amount and red otherwise. The user can close it
 * only with the close button, and every dismiss then asks the runtime to collect garbage.
 */
package th.co.dalrevio.pascaltracking.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import service.library.app.widget.ButtonCustom
import service.library.app.widget.TextViewCustom
import service.library.app.widget.VerticalSpaceItemDecoration

import th.co.dalrevio.pascaltracking.R
import th.co.dalrevio.pascaltracking.adapter.BillBoxAdapter
import th.co.dalrevio.pascaltracking.model.TruckManifestBill

class DialogBill(context: Context, bill: TruckManifestBill) : Dialog(context) {
    init {
        // requestFeature must run before setContentView, or Android throws when the window already
        // has content.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_bill_box)
        // Back and outside taps are ignored, so only the close button's dismiss ends the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<TextViewCustom>(R.id.bill_no).text = bill.bill_no
        // The count is added after the resource label, followed by a fixed unit suffix.
        findViewById<TextViewCustom>(R.id.amount).text = context.resources.getString(R.string.text_amount) + "${bill.bill_amount} กล่อง"
        val adapterBill = BillBoxAdapter(context)
        adapterBill.set(bill.bill_items)
        findViewById<RecyclerView>(R.id.recyclerBox)!!.adapter = adapterBill
        findViewById<RecyclerView>(R.id.recyclerBox)!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerBox)!!.addItemDecoration(
            VerticalSpaceItemDecoration(context.resources.getDimensionPixelOffset(R.dimen._5sdp))
        )

        findViewById<ButtonCustom>(R.id.close).setOnClickListener {
            dismiss()
        }

        // parseInt throws NumberFormatException if bill_amount is not an integer string. For
        // example, "10" with receive_amount 10 is green, and "10" with 7 is red.
        if (Integer.parseInt(bill.bill_amount) == bill.receive_amount) {
            findViewById<TextViewCustom>(R.id.titleStatus).setTextColor(context.resources.getColor(R.color.colorGreenUnSelect))
            findViewById<ButtonCustom>(R.id.close).setBackgroundResource(R.drawable.selector_green)
        }
        else {
            findViewById<TextViewCustom>(R.id.titleStatus).setTextColor(context.resources.getColor(R.color.colorRedUnSelect))
            findViewById<ButtonCustom>(R.id.close).setBackgroundResource(R.drawable.selector_red)
        }
    }

    override fun dismiss() {
        super.dismiss()
        gc()
    }

    /**
     * These calls only request collection and finalization, and the runtime may do nothing.
     */
    private fun gc(){
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
