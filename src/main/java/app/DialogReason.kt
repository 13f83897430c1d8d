/*
 * Lists Reason entries in a vertical RecyclerView inside a full-screen, title-less dialog. The
 * entry whose description equals reasonSelect is shown in primary colour and bold. Tapping an
 * entry hands that Reason to onReasonListener and dismisses; the close button only dismisses.
 * Because the adapter and its holder are inner classes, they read the dialog's reasonSelect and
 * listener and call its dismiss directly. Every dismissal also requests a garbage collection.
 */
package app

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.model.Reason

import java.util.ArrayList

import service.library.app.widget.ButtonCustom

class DialogReason(context: Context, reasons: ArrayList<Reason>, reasonSelect: String, onReasonListener: OnReasonListener) : Dialog(context) {
    /**
     * Assigned in init. It is a public var, so assigning a new listener later redirects taps made
     * after that.
     */
    var onReasonListener: OnReasonListener
    private var reasonSelect: String = ""

    init {
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setContentView(R.layout.dialog_reason)

        this.onReasonListener = onReasonListener

        // Highlighting compares by description text, so several entries with equal descriptions
        // would all be highlighted.
        this.reasonSelect = reasonSelect
        val adapter = ReasonsAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerReason).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerReason).adapter = adapter

        // The adapter keeps a reference to the caller's list, not a copy. Later edits to that list
        // appear only after another notify call.
        adapter.reasons = reasons
        adapter.notifyDataSetChanged()

        findViewById<ImageButton>(R.id.buttonClose).setOnClickListener { dismiss() }
    }

    /**
     * Both the close button and entry taps come through here, so each path triggers gc().
     */
    override fun dismiss() {
        super.dismiss()
        gc()
    }

    interface OnReasonListener {
        fun onSelectReason(reason: Reason)
    }

    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }

    /**
     * Declared inner so bind can reach reasonSelect, onReasonListener and dismiss of the enclosing
     * dialog.
     */
    inner class ReasonsAdapter(var context: Context) : RecyclerView.Adapter<ReasonsAdapter.ReasonViewHolder>() {
        var reasons = ArrayList<Reason>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_reason, parent, false)
            return ReasonViewHolder(view)
        }

        override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {

            val reason = reasons[position]
            // Hides the divider on the final row only; with three reasons, positions 0 and 1 show
            // it and position 2 does not.
            holder.bind(reason, position == itemCount - 1)
        }

        override fun getItemCount(): Int {
            return reasons.size
        }

        inner class ReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(reason: Reason, lastPosition: Boolean) {
                itemView.findViewById<ButtonCustom>(R.id.buttonReason).text = reason.reason_description
                itemView.findViewById<ImageView>(R.id.imageLine).visibility = if (lastPosition) View.GONE else View.VISIBLE

                // Both branches set colour and weight because recycled holders keep the styling of
                // whatever row they showed before.
                if (reason.reason_description == reasonSelect) {
                    itemView.findViewById<ButtonCustom>(R.id.buttonReason).setTextColor(itemView.context.resources.getColor(service.library.R.color.colorPrimary))
                    itemView.findViewById<ButtonCustom>(R.id.buttonReason).setTypeface(itemView.findViewById<ButtonCustom>(R.id.buttonReason).typeface, Typeface.BOLD)
                } else {
                    itemView.findViewById<ButtonCustom>(R.id.buttonReason).setTextColor(itemView.context.resources.getColor(service.library.R.color.colorGrayText))
                    itemView.findViewById<ButtonCustom>(R.id.buttonReason).setTypeface(itemView.findViewById<ButtonCustom>(R.id.buttonReason).typeface, Typeface.NORMAL)
                }

                itemView.findViewById<ButtonCustom>(R.id.buttonReason).setOnClickListener {
                    // The listener runs before the dialog closes, so it receives the Reason while
                    // the dialog is still showing.
                    onReasonListener.onSelectReason(reason)
                    dismiss()
                }
            }
        }
    }
}
