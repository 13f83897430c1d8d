/*
 * BaseActivity is a shared base for screens that sets up a Retrofit API client in onCreate and
 * runs subclass setup hooks each time a layout resource is set. Results from the barcode scanner
 * and the bill update screen, and local broadcasts with the "NOTIFICATION" action, are passed to
 * empty open hooks that subclasses override. The broadcast receiver is registered in onStart and
 * removed in onStop. It also offers helpers for result dialogs, toasts, hiding the keyboard,
 * requesting camera permission and brand-specific transition animations.
 */
package com.dalrevio.mobile.epod.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.API
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.constance.ResultCode

import service.library.app.Dialog
import service.library.connection.RetrofitCreate

open class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate through initializeService, so reading it before super.onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var api: API
    
    companion object {
        var isNewTask: Boolean = true
    }

    /**
     * Request code for the camera permission prompt. When the prompt is shown, the scanner is not
     * started, so startScanBarcodeActivity has to be called again once permission is granted.
     */
    private val ZXING_CAMERA_PERMISSION: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Allows network and disk access on the main thread
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // Runs after super.onCreate, so api is ready once a subclass's call to super.onCreate
        // returns, before it sets its layout or makes requests.
        initializeService()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The hooks run after super.setContentView has inflated the layout, so overrides can look
        // up views, in the order objects, then views, then the RecyclerView. Only this layout-id
        // overload triggers them.
        initializeObject()
        initializeView()
        initializeRecyclerView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SCAN_BARCODE is the request code startScanBarcodeActivity uses. On RESULT_OK the returned
        // Intent must be non-null.
        if (requestCode == RequestCode.SCAN_BARCODE) {
            if (resultCode == Activity.RESULT_OK) {
                onScanBarcodeResult(data!!.getStringExtra("SCAN_RESULT"))
            }
        } else if (requestCode == RequestCode.BILL_UPDATE && resultCode == ResultCode.UPDATE_SUCCESS) {
            onBillUpdateSuccess()
        }
    }

    /**
     * Empty by default; subclasses override only the hooks they need.
     */
    open fun initializeObject() {

    }

    open fun initializeView() {

    }

    open fun initializeRecyclerView() {

    }

    open fun onScanBarcodeResult(result: String) {

    }

    open fun onBillUpdateSuccess() {

    }

    private fun initializeService() {
        api = RetrofitCreate.builderGsonConverter(
            this@BaseActivity,
            "https://mobile.example/",
            API::class.java
        )
    }

    override fun onLowMemory() {
        // Asks for garbage collection through systemGC when the system reports low memory.
        systemGC()
    }

    override fun onDestroy() {
        systemGC()
        super.onDestroy()
    }

    /**
     * Starts the intent for a result so onActivityResult receives the request code, then sets the
     * forward slide. The Huawei animation pair is used when the lowercased Build.BRAND contains
     * the R.string.huawei text.
     */
    fun startActivity(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
        if (Build.BRAND.toLowerCase().contains(getString(R.string.huawei))) {
            overridePendingTransition(R.anim.pull_in_right_huawei, R.anim.push_out_left_huawei)
        } else {
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        }
    }

    /**
     * Reverse of startActivity: it finishes first, then applies the pull-in-left/push-out-right
     * pair, with the same brand check choosing the Huawei variants.
     */
    fun finishAnim() {
        super.finish()
        if (Build.BRAND.toLowerCase().contains(getString(R.string.huawei))) {
            overridePendingTransition(R.anim.pull_in_left_huawei, R.anim.push_out_right_huawei)
        } else {
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        }
    }

    private fun systemGC() {
        // These calls only hint to the runtime; none of them guarantees that collection or
        // finalization happens.
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }

    fun showSuccess(message: String) {
        Dialog(this)
            .setMessage(message)
            .setOKButtonTextColor(R.color.colorWhite)
            .showSuccess()
    }

    /**
     * Unlike the one-argument overload, this sets an explicit OK button with the caller's
     * listener.
     */
    fun showSuccess(message: String, onClickListener: Dialog.OnClickListener) {
        Dialog(this)
            .setMessage(message)
            .setOKButtonTextColor(R.color.colorWhite)
            .setOKButton(resources.getString(R.string.text_dialog_ok), onClickListener)
            .showSuccess()
    }

    fun showError(message: String) {
        Dialog(this)
            .setMessage(message)
            .setOKButtonTextColor(R.color.colorWhite)
            .showError()
    }

    fun showError(message: String, onClickListener: Dialog.OnClickListener) {
        Dialog(this)
            .setMessage(message)
            .setOKButtonTextColor(R.color.colorWhite)
            .setOKButton(resources.getString(R.string.text_dialog_ok), onClickListener)
            .showError()
    }

    /**
     * Not cancelable, so the user must press OK, and OK finishes this activity.
     */
    fun showDialogConnectInternetFail() {
        Dialog(this)
            .setDialogCancelable(false)
            .setMessage(resources.getString(R.string.txt_no_connection))
            .setOKButtonTextColor(R.color.colorWhite)
            .setOKButton(
                getString(R.string.text_dialog_ok),
                object : Dialog.OnClickListener {
                    override fun onClick() {
                        this@BaseActivity.finish()
                    }
                })
            .showError()
    }

    /**
     * The OK button has a null listener, so it is set with no callback and the activity stays
     * open.
     */
    fun showDialogConnectServerFail() {
        Dialog(this)
            .setDialogCancelable(false)
            .setMessage(resources.getString(R.string.txt_no_connection_server))
            .setOKButtonTextColor(R.color.colorWhite)
            .setOKButton(
                getString(R.string.text_dialog_ok),
                null
            )
            .showError()
    }

    /**
     * isFinish decides whether OK also finishes the activity; either way the dialog cannot be
     * cancelled.
     */
    fun showDialogNotResponseFromServer(isFinish: Boolean) {
        Dialog(this)
            .setDialogCancelable(false)
            .setMessage(resources.getString(R.string.txt_no_response_server))
            .setOKButtonTextColor(R.color.colorRedUnSelect)
            .setOKButton(
                getString(R.string.text_dialog_ok),
                object : Dialog.OnClickListener {
                    override fun onClick() {
                        if (isFinish)
                            this@BaseActivity.finish()
                    }
                })
            .showError()
    }


    /**
     * Cancel has no listener. Only Confirm finishes the activity, which ends the app only when
     * this is the last activity in the task.
     */
    fun showDialogExit() {
        Dialog(this)
            .setMessage(resources.getString(R.string.text_close_app))
            .setCancelButton(getString(R.string.text_dialog_cancel), null)
            .setConfirmButton(
                getString(R.string.text_dialog_ok),
                object : Dialog.OnClickListener {
                    override fun onClick() {
                        this@BaseActivity.finish()
                    }
                }
            )
            .showConfirm()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyBoard() {
        // If nothing has focus there is no window token to pass, so the method does nothing.
        val focusedView = currentFocus
        if (focusedView != null) {
            val inputMethodManager =
                getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }

    fun startScanBarcodeActivity() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The result of this request comes back through onRequestPermissionsResult with
            // ZXING_CAMERA_PERMISSION; this method does not start the scanner on that path.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                ZXING_CAMERA_PERMISSION
            )
        } else {
            // Uses the two-argument startActivity above, so the scan result arrives in
            // onActivityResult under SCAN_BARCODE and the slide animation is applied.
            startActivity(Intent(this, ScanBarcodeActivity::class.java), RequestCode.SCAN_BARCODE)
        }
    }

    /**
     * Dispatches on the "NOTIFICATION_MESSAGE" extra to the notification hooks below.
     */
    private var mReceiverNotification: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Any value not matched here, including a missing extra (null), falls through to
                // onNotificationBillBooking.
                when (intent.getStringExtra("NOTIFICATION_MESSAGE")) {
                    "NOTIFICATION_JOB" -> {
                        onNotificationJob()
                    }
                    "NOTIFICATION_JOB_CLICK" -> {
                        onNotificationJoClick()
                    }
                    "NOTIFICATION_BILL_CLICK" -> {
                        onNotificationBillBookingClick()
                    }
                    "NOTIFICATION_FUEL" -> {
                        onNotificationFuel(intent.getStringExtra("JOB"))
                    }
                    else -> {
                        onNotificationBillBooking()
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown by the hooks are printed instead of propagating out of
                // onReceive.
                e.printStackTrace()
            }
        }
    }

    open fun onNotificationJob() {

    }

    open fun onNotificationBillBooking() {

    }

    open fun onNotificationJoClick() {

    }

    open fun onNotificationBillBookingClick() {

    }

    /**
     * jobNo is the "JOB" extra of a NOTIFICATION_FUEL broadcast.
     */
    open fun onNotificationFuel(jobNo: String) {}

    /**
     * The receiver is registered here and removed in onStop, so notification hooks run only while
     * the activity is started, not while it is stopped, and once each.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this@BaseActivity!!)
            .registerReceiver(mReceiverNotification, IntentFilter("NOTIFICATION"))
    }

    override fun onStop() {
        super.onStop()
        // Must unregister the same receiver instance that onStart registered, which the single
        // mReceiverNotification field provides.
        LocalBroadcastManager.getInstance(this@BaseActivity!!)
            .unregisterReceiver(mReceiverNotification)
    }
}
