/*
 * Lets the user pick one of six fixed bill statuses in a full-screen, title-less dialog. One
 * shared click listener turns each button's numeric tag into a localized status name and a status
 * code. It reports both to OnStatusListener, then dismisses. At creation the button matching the
 * passed statusCode is highlighted, using the same six codes in reverse. Every dismissal requests
 * a garbage collection.
 */
package app

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton

import com.dalrevio.mobile.epod.R

import service.library.app.widget.ButtonCustom

class DialogStatus(context: Context, statusCode: String, onStatusListener: OnStatusListener) : Dialog(context) {
    init {
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setContentView(R.layout.dialog_do_status)

        // Each status button carries its option number in its tag
        val listener = View.OnClickListener {
            // The tag must parse as an integer or parseInt throws. A number outside 1 to 6 reports
            // nothing, but the dialog is still dismissed. For example, tag "3" reports the success
            // string with code "SEND_SUCCESS".
            when (Integer.parseInt(it.tag.toString())) {
                1 -> {
                    onStatusListener.onSelectStatus(context.resources.getString(R.string.text_bill_status_none), "NONE")
                }
                2 -> {
                    onStatusListener.onSelectStatus(context.resources.getString(R.string.text_bill_status_sending_success), "SENDING_SUCCESS")
                }
                3 -> {
                    onStatusListener.onSelectStatus(context.resources.getString(R.string.text_bill_status_success), "SEND_SUCCESS")
                }
                4 -> {
                    onStatusListener.onSelectStatus(context.resources.getString(R.string.text_bill_status_sending_fail), "SENDING_FAIL")
                }
                5 -> {
                    onStatusListener.onSelectStatus(context.resources.getString(R.string.text_bill_status_fail), "SEND_FAIL")
                }
                6 -> {
                    onStatusListener.onSelectStatus(context.resources.getString(R.string.text_bill_status_edit), "SEND_SUCCESS_EDIT")
                }
            }

            dismiss()
        }

        // All six buttons share one listener, so the reported status depends only on each button's
        // tag, not on its id.
        findViewById<ButtonCustom>(R.id.buttonStatusNone).setOnClickListener(listener)
        findViewById<ButtonCustom>(R.id.buttonStatusSendingSuccess).setOnClickListener(listener)
        findViewById<ButtonCustom>(R.id.buttonStatusSuccess).setOnClickListener(listener)
        findViewById<ButtonCustom>(R.id.buttonStatusSendingFail).setOnClickListener(listener)
        findViewById<ButtonCustom>(R.id.buttonStatusFailSuccess).setOnClickListener(listener)
        findViewById<ButtonCustom>(R.id.buttonStatusEdit).setOnClickListener(listener)

        findViewById<ImageButton>(R.id.buttonClose).setOnClickListener { dismiss() }

        // Matching is exact and case-sensitive; an unknown or differently cased code leaves every
        // button in its layout styling.
        when (statusCode) {
            "NONE" -> {
                setSelect(findViewById(R.id.buttonStatusNone))
            }
            "SENDING_SUCCESS" -> {
                setSelect(findViewById(R.id.buttonStatusSendingSuccess))
            }
            "SEND_SUCCESS" -> {
                setSelect(findViewById(R.id.buttonStatusSuccess))
            }
            "SENDING_FAIL" -> {
                setSelect(findViewById(R.id.buttonStatusSendingFail))
            }
            "SEND_FAIL" -> {
                // SEND_FAIL is shown on the button with id buttonStatusFailSuccess.
                setSelect(findViewById(R.id.buttonStatusFailSuccess))
            }
            "SEND_SUCCESS_EDIT" -> {
                setSelect(findViewById(R.id.buttonStatusEdit))
            }
        }
    }

    /**
     * Only adds the selected styling and never resets it, which is enough because it runs once
     * during construction.
     */
    private fun setSelect(button: ButtonCustom) {
        button.setTextColor(context.resources.getColor(service.library.R.color.colorPrimary))
        button.setTypeface(findViewById<ButtonCustom>(R.id.buttonStatusNone).typeface, Typeface.BOLD)
    }

    interface OnStatusListener {
        fun onSelectStatus(statusName: String, statusCode: String)
    }

    /**
     * The close button and every status tap end here, so each path also triggers gc().
     */
    override fun dismiss() {
        super.dismiss()
        gc()
    }

    /**
     * Asks the runtime for a collection and finalization pass; System.gc is only a hint to the VM.
     */
    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
