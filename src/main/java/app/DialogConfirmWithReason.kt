/*
 * Shows a full-width, title-less confirmation dialog with a message, a tappable remark field and a
 * free-text box that starts out of use. Tapping the remark opens a single-choice list built from
 * data.reason. Picking an item copies its text into the remark and shows or hides the free-text
 * box. Confirm checks that a reason exists, then passes either the typed text or the picked item
 * to onConfirm and dismisses. Cancel calls onCancel and dismisses.
 */
package app

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter

import com.dalrevio.mobile.epod.R

import service.library.app.widget.ButtonCustom
import service.library.app.widget.EditTextCustom
import service.library.app.widget.TextViewCustom

class DialogConfirmWithReason(context: Context, val data: Data, onConfirmListener: OnConfirmListener) : Dialog(context) {

    init {
        // Window features must be requested before setContentView below, since Android rejects
        // feature requests once content has been added.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Clears the default window background so only what the layout itself draws is visible.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setContentView(R.layout.dialog_confirm_with_reason)

        findViewById<TextViewCustom>(R.id.textRemark).setOnClickListener {
            showDialogReason()
        }

        findViewById<TextViewCustom>(R.id.textMessage).text = data.message

        findViewById<ButtonCustom>(R.id.buttonCancel).setOnClickListener {
            onConfirmListener.onCancel()
            dismiss()
        }

        findViewById<ButtonCustom>(R.id.buttonConfirm).setOnClickListener {
            // An empty remark means no list item has been tapped yet, so the alert is shown and
            // the dialog stays open without reporting anything.
            if (findViewById<TextViewCustom>(R.id.textRemark).text.toString() == "") {
                findViewById<TextViewCustom>(R.id.textAlert).visibility = View.VISIBLE
            } else {
                // While the free-text box is showing it must also be non-empty; the early return
                // keeps the dialog open.
                if (findViewById<EditTextCustom>(R.id.editReason).visibility == View.VISIBLE) {
                    if (findViewById<EditTextCustom>(R.id.editReason).text.toString() == "") {
                        findViewById<TextViewCustom>(R.id.textAlert).visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                }

                val editReason = findViewById<EditTextCustom>(R.id.editReason)
                // For example, picking an ordinary item "X" reports "X", while picking the item
                // that shows the box and typing "late" reports "late".
                onConfirmListener.onConfirm(if (editReason.visibility == View.VISIBLE) editReason.text.toString() else findViewById<TextViewCustom>(R.id.textRemark).text.toString())
                dismiss()
            }
        }
    }

    private fun showDialogReason() {
        val builder = AlertDialog.Builder(context)
        val choiceList = data.reason
        // Index 0 is only drawn as checked. The handler runs on a real tap, so the remark stays
        // empty until the user taps an item.
        builder.setSingleChoiceItems(ArrayAdapter<String>(context, R.layout.item_check_textview, choiceList), 0) { di, i ->
            run {
                findViewById<TextViewCustom>(R.id.textRemark).text = choiceList[i]
                // An "other" choice asks for a free-text reason
                if (choiceList[i].contains("อื่น")) {
                    findViewById<EditTextCustom>(R.id.editReason).visibility = View.VISIBLE
                } else {
                    findViewById<EditTextCustom>(R.id.editReason).visibility = View.GONE
                }
                di.dismiss()
                gc()
            }
        }

        builder.create().show()
    }

    /**
     * reason is read each time the list opens, so reassigning it changes the choices shown next
     * time.
     */
    class Data(val message: String, var reason: Array<String>)

    override fun show() {
        super.show()
        /**
         * Runs after super.show() so the shown window is stretched to full width, with height
         * following the content.
         */
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Asks the runtime for a collection and finalization pass; the VM treats System.gc as a hint
     * it may ignore.
     */
    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }

    interface OnConfirmListener {
        fun onConfirm(reason: String)

        fun onCancel()
    }
}
