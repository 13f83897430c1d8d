/*
 * Records a failed delivery for the bill passed in the intent extra "BILL", or shows an earlier
 * failure read-only when its send_status is "SEND_FAIL". The update button runs validate, then
 * location() shows the shared progress dialog and connects. onLocationConnect stores the
 * coordinates and calls updateData, which writes the bill through BillData and returns
 * ResultCode.UPDATE_SUCCESS. The chosen reason is kept in the reason field by onSelectReason and
 * decides whether the date row and a photo are needed. The date row's title and value are saved
 * together in image_signature_path and split apart again on reopening.
 */
package com.dalrevio.mobile.epod.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import app.DialogReason

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.constance.ResultCode
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.database.master.MasterData
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.Reason
import com.dalrevio.mobile.epod.utils.CallUtils

import java.util.Calendar

import service.library.app.DatePickerDialog
import service.library.app.Dialog
import service.library.app.DialogCreate
import service.library.app.listener.DateView
import service.library.app.view.TakePhotoView
import service.library.app.widget.ButtonCustom
import service.library.app.widget.EditTextCustom
import service.library.app.widget.HeaderToolbarLayout
import service.library.app.widget.TextViewCustom
import service.library.service.LocationServicesApi

class SendFailActivity : BaseActivity() , TakePhotoView.OnTakePhotoListener
                        , LocationServicesApi.LocationCallback
                        , DialogReason.OnReasonListener
                        , DateView.DatePickerCallback {

    // One progress dialog covers both the location lookup and the save; onLocationConnectionFailed
    // and every branch of updateData dismiss it.
    private lateinit var dialog: ProgressDialog
    private lateinit var location: LocationServicesApi
    private lateinit var bill: Bill
    private lateinit var reasons: ArrayList<Reason>
    // Set only by onSelectReason; initializeView calls that with the first reason, so this is
    // initialized before updateData reads it.
    private lateinit var reason: Reason
    // Stays 0.0 until onLocationConnect delivers a fix; updateData writes both coordinates to the
    // bill as strings.
    private var longitude : Double = 0.0
    private var latitude : Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_fail)
    }

    // Must run before initializeView, which reads bill and reasons. The cast throws if the extra
    // is missing or is not a Bill.
    override fun initializeObject() {
        super.initializeObject()
        dialog = DialogCreate.ProgressDialog(this)

        bill = intent.getSerializableExtra("BILL") as Bill

        location = LocationServicesApi(this , this).create()

        //Load Master
        reasons = MasterData(this).getReason()
    }

    override fun initializeView() {
        super.initializeView()

        findViewById<HeaderToolbarLayout>(R.id.header).setOnHeaderClickListener(object : HeaderToolbarLayout.OnHeaderClickListener{

            override fun onHeaderLeftClick() {
                onBackPressed()
            }

            override fun onHeaderRightClick() {

            }
        })

        //Bill Information
        findViewById<TextViewCustom>(R.id.textBillNo).text = bill.bill_no
        findViewById<TextViewCustom>(R.id.textBoxAmount).text = bill.box_amount
        // Job type codes E, N and R each get their own color; any other value, including an empty
        // one, uses the default color.
        findViewById<TextViewCustom>(R.id.textBillType).run {
            text = bill.job_type
            when(bill.job_type){

                "E" -> {
                    setTextColor(resources.getColor(R.color.color_type_e))
                }
                "N" -> {
                    setTextColor(resources.getColor(R.color.color_type_n))
                }

                "R" -> {
                    setTextColor(resources.getColor(R.color.color_type_r))
                }
                else -> {
                    setTextColor(resources.getColor(R.color.color_type_default))
                }
            }
        }
        findViewById<TextViewCustom>(R.id.textCOD).text = Utils.displayCurrencyFormat(bill.cod_amount)
        // The COD row is shown only when cod_amount has non-whitespace text, although the
        // formatted text is set either way.
        findViewById<LinearLayout>(R.id.layoutCOD).visibility = if(bill.cod_amount.isNotBlank()) View.VISIBLE else View.GONE

        //TakePhoto
        findViewById<TakePhotoView>(R.id.takePhoto).setOnTakePhotoListener(this)
        findViewById<TakePhotoView>(R.id.takePhoto).setOnClickListener(object : View.OnClickListener{

            override fun onClick(view : View) {
                // Passes the bill number with a _F suffix as the photo name.
                findViewById<TakePhotoView>(R.id.takePhoto).openCamera(this@SendFailActivity , "${bill.bill_no}_F")
            }
        })

        findViewById<ButtonCustom>(R.id.buttonUpdate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(validate()) {
                    location()
                }
            }
        })

        // Selects the first reason as the default, so reasons must be non-empty or this throws. It
        // runs before the SEND_FAIL branch because onSelectReason clears the date text and resets
        // the title, which that branch then overwrites with the stored values.
        onSelectReason(reasons[0])

        if(bill.send_status == "SEND_FAIL") {
            if(bill.image_bill_path.isNotEmpty()) {
                findViewById<TakePhotoView>(R.id.takePhoto).setImage(bill.image_bill_path)
            }
            if(bill.image_signature_path.isNotBlank()) {
                // Reverses the format updateData writes. A stored "Title : D" splits into "Title "
                // and " D", shown as "Title :" and "D". A value with no colon would make values[1]
                // throw.
                val values = bill.image_signature_path.split(":")
                findViewById<TextViewCustom>(R.id.textTitleDate).text = "${values[0].trim()} :"
                findViewById<TextViewCustom>(R.id.textOpenDate).text = values[1].trim()
            }

            // Date row visibility uses the same text matching as onSelectReason, applied to the
            // stored reason_desc.
            if(bill.reason_desc.contains(getString(R.string.text_shop_close))) {
                findViewById<RelativeLayout>(R.id.layoutOpenDate).visibility = View.VISIBLE
            }else if(bill.reason_desc.contains(getString(R.string.text_send_agian))) {
                findViewById<RelativeLayout>(R.id.layoutOpenDate).visibility = View.VISIBLE
            }else{
                findViewById<RelativeLayout>(R.id.layoutOpenDate).visibility = View.GONE
            }
            // Read-only view: the photo and remark are disabled and the update button is hidden,
            // so a SEND_FAIL bill cannot be submitted again from here.
            findViewById<TakePhotoView>(R.id.takePhoto).setEnabledTakePhoto(false)
            findViewById<TextViewCustom>(R.id.textReason).text = bill.reason_desc
            findViewById<EditTextCustom>(R.id.editRemark).setText(bill.send_remark)
            findViewById<EditTextCustom>(R.id.editRemark).isEnabled = false
            findViewById<ButtonCustom>(R.id.buttonUpdate).visibility = View.GONE

        }else {
            findViewById<TextViewCustom>(R.id.textReason).setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Passes the current reason text along with the list; the choice comes back
                    // through onSelectReason.
                    DialogReason(this@SendFailActivity , reasons , findViewById<TextViewCustom>(R.id.textReason).text.toString(), this@SendFailActivity).show()
                }
            })

            findViewById<TextViewCustom>(R.id.textOpenDate).setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    DatePickerDialog.THAI_MONTH
                    DatePickerDialog(this@SendFailActivity , this@SendFailActivity).run {
                        setMinDateIsToday()
                        setMaxDate(2019 , 11 , 31)
                        // The title is reused without its " :" suffix.
                        setTextTitle(findViewById<TextViewCustom>(R.id.textTitleDate).text.toString().replace(" :" , ""))
                        show()
                    }
                }
            })
        }
    }




    // A reason whose description contains the shop-close or send-again text shows the date row
    // with a matching title; any other reason hides the row and blanks the title. Because
    // textOpenDate is cleared on every change, a date picked for one reason is not saved under
    // another.
    override fun onSelectReason(reason: Reason) {
        this.reason = reason
        val reasonDesc = reason.reason_description
        findViewById<TextViewCustom>(R.id.textReason).text = reasonDesc
        findViewById<TextViewCustom>(R.id.textOpenDate).text = ""
        if(reasonDesc.contains(getString(R.string.text_shop_close))) {
            findViewById<RelativeLayout>(R.id.layoutOpenDate).visibility = View.VISIBLE
            findViewById<TextViewCustom>(R.id.textTitleDate).text = getString(R.string.text_date_open)
        }else if(reasonDesc.contains(getString(R.string.text_send_agian))){
            findViewById<RelativeLayout>(R.id.layoutOpenDate).visibility = View.VISIBLE
            findViewById<TextViewCustom>(R.id.textTitleDate).text = getString(R.string.text_date_send_again)
        }else {
            findViewById<RelativeLayout>(R.id.layoutOpenDate).visibility = View.GONE
            findViewById<TextViewCustom>(R.id.textTitleDate).text = ""
        }
    }

    override fun onPhotoSuccess() {

    }

    override fun onPhotoError() {

    }

    // A bill that has already failed closes at once; otherwise a confirm dialog appears and only
    // its OK button finishes.
    override fun onBackPressed() {
        if(bill.send_status == "SEND_FAIL") {
            finish()
        }else {
            Dialog(this)
                .setMessage(resources.getString(R.string.text_back))
                .setCancelButton(getString(R.string.text_dialog_cancel) , null)
                .setConfirmButton(getString(R.string.text_dialog_ok) , object : Dialog.OnClickListener{
                    override fun onClick() {
                        finish()
                    }
                })
                .showConfirm()
        }
    }

    // Every finish, including those from the dialogs here, goes through finishAnim instead of
    // super.finish.
    override fun finish() {
        finishAnim()
    }

    override fun onMockLocation() {

    }

    override fun onSettingAllowLocationClick() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the camera result so TakePhotoView can handle the photo it requested.
        findViewById<TakePhotoView>(R.id.takePhoto).onActivityResult(requestCode , resultCode , data)
    }

    override fun onLocationConnect(latitude: Double , longitude : Double) {
        // Disconnects before saving and keeps the progress dialog open with a saving message;
        // updateData dismisses it.
        location.disconnect()
        dialog.setMessage(getString(R.string.text_saving))
        this.latitude   = latitude
        this.longitude  = longitude

        updateData()
    }

    override fun onLocationConnectionFailed() {
        // Nothing is saved on this path, so the user must press update again after dealing with
        // the settings prompt.
        dialog.dismiss()
        location.showSettingsAlert()
    }

    override fun onCancel() {

    }

    private fun location() {
        dialog.setMessage(getString(R.string.text_check_location))
        dialog.show()
        location.connectWithoutDelay()
    }

    override fun onPicked(view: DateView, calendar: Calendar) {

        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so index 0 becomes 1 in the month/day/year string handed
        // to Utils.convertDate.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        findViewById<TextViewCustom>(R.id.textOpenDate).text = Utils.convertDate("$month/$day/$year 12:00:00 AM")
    }

    private fun updateData() {

        val context = this@SendFailActivity
        val sendDatetime = Utils.getSendDatetime()
        // Saving happens only when Utils.compareDate(reference_4) returns true; otherwise nothing
        // is written and the error dialog's button opens the system date settings.
        val isComplete = Utils.compareDate(bill.reference_4)
        if(isComplete) {

            bill.reason_id = reason.reason_id
            bill.reason_desc = reason.reason_description
            val textDate = findViewById<TextViewCustom>(R.id.textTitleDate).text.toString()
            val dateTime = findViewById<TextViewCustom>(R.id.textOpenDate).text.toString()
            // Title and date are joined and trimmed. With no date row both parts are empty, so the
            // field becomes blank, which the reopen path skips.
            val signatureDate = "$textDate $dateTime".trim()
            bill.image_signature_path = signatureDate

            val remark = findViewById<EditTextCustom>(R.id.editRemark).text.toString()
            bill.send_remark = remark
            bill.longitude = longitude.toString()
            bill.latitude = latitude.toString()
            bill.delivery_datetime = sendDatetime

            val employeeId = PreferencesManager(context).employeeId()
            bill.employee_id = employeeId
            // An empty path is stored when no photo succeeded.
            val imagePath = if(findViewById<TakePhotoView>(R.id.takePhoto).isPhotoSuccess()) {
                findViewById<TakePhotoView>(R.id.takePhoto).getImagePath()
            }else {
                ""
            }
            bill.image_bill_path = imagePath
            // These fields are set on the in-memory bill before the save, so they stay changed
            // even if updateDeliveryFail returns false.
            bill.send_status = "SENDING_FAIL"
            // Call duration is looked up only when reference_1 holds a value.
            if(bill.reference_1.isNotEmpty()) {
                bill.reference_3 = CallUtils.getCallDuration(context , bill.phone , bill.reference_1)
            }

            val result = BillData(context).updateDeliveryFail(bill)
            if(result) {
                dialog.dismiss()
                val msg = getString(R.string.text_save_success)
                showSuccess(msg , object : Dialog.OnClickListener{
                    override fun onClick() {
                        // Result code UPDATE_SUCCESS tells the caller the failure was saved.
                        setResult(ResultCode.UPDATE_SUCCESS)
                        finish()
                    }
                })
            }else {
                // On failure the activity stays open, so the user can retry.
                dialog.dismiss()
                val msg = getString(R.string.text_save_fail)
                showError(msg)
            }
        }else {
            dialog.dismiss()
            val msg = "วันที่ไม่ตรงกับปัจจุบัน กรุณาตั้งค่าวันที่ใหม่"

            showError(msg , object : Dialog.OnClickListener{
                override fun onClick() {
                    startActivity(Intent(Settings.ACTION_DATE_SETTINGS) , 0)
                }
            })

        }
    }

    private fun validate() : Boolean {

        var isValid = false
        var msg = ""

        val reasonDesc = findViewById<TextViewCustom>(R.id.textReason).text.toString()

        // A photo is required only when the reason contains the shop-close text; every other
        // reason passes validation.
        if(reasonDesc.contains(getString(R.string.text_shop_close))) {
            val isPhotoSuccess = findViewById<TakePhotoView>(R.id.takePhoto).isPhotoSuccess()
            if(!isPhotoSuccess) {
                msg = getString(R.string.text_please_take_photo)
            }
        }

        if(msg != "") {
            showError(msg)
        }else {
            isValid = true
        }

        return isValid
    }
}
