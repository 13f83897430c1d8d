/*
 * Runs a job and bill upload while a non-cancellable progress dialog shows which bill is being
 * sent and the running count. upload() resets the per-job error map, shows the dialog and, 200 ms
 * later, starts JobUpdate and then BillUpdate. BillUpdate's callbacks update two text views, count
 * successful bills and images, and collect error lines keyed by job number. When BillUpdate
 * reports the end, the listener is told, the dialog closes, and a message shows either a no-data
 * notice or the success counts. Any collected errors are first posted to a log service through
 * updateErrorLog.
 */
package app.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.API
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.request.SaveLog
import com.dalrevio.mobile.epod.service.update.BillUpdate
import com.dalrevio.mobile.epod.service.update.JobUpdate
import service.library.app.widget.TextViewCustom
import service.library.connection.ConnectService
import service.library.connection.RetrofitCreate
import service.library.util.ValidateUtils
import service.library.app.Dialog as MessageDialog

class DialogUpload constructor(context: Context) : Dialog(context) {

    private val ERROR_UPLOAD_DO = "ERROR_UPLOAD_DO"
    private val ERROR_FTP_IMAGE = "ERROR_FTP_IMAGE"
    /**
     * Maps a job number to the error lines for that job's bills. It is created anew by each
     * upload() call, so reading it before the first upload throws, because it is lateinit.
     */
    internal lateinit var errorLog: HashMap<String, ArrayList<String>>

    init {
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_upload)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun upload(listener: OnUploadListener) {
        errorLog = HashMap()
        show()
        // Handler() binds to the calling thread's looper, so upload() must be called from a thread
        // that has one, such as the main thread. The work starts 200 ms after show().
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // These counters are locals of a single run, so each upload starts from zero;
                // onFinishUpdate shows them against the totals that BillUpdate passes in.
                var totalBillSuccess = 0
                var totalImageSuccess = 0
                JobUpdate(context).start()
                BillUpdate(context, object : BillUpdate.OnUpdateBillListener {
                    override fun onStartUpdate() {
                        listener.onStartUpload()
                    }

                    override fun onUpdatingDeliverySuccess(bill_no: String, index: Int, total: Int) {
                        // The same two views are rewritten by all three progress callbacks, so
                        // they show only the latest event; index and total come from BillUpdate.
                        val textBillUpload = findViewById<TextViewCustom>(R.id.textBillUpload)
                        textBillUpload.text = "เลขที่ใบนำส่ง : $bill_no"

                        val textUploading = findViewById<TextViewCustom>(R.id.textUploading)
                        textUploading.text = "อัพโหลดข้อมูลบิลส่งได้ $index/$total"
                    }

                    override fun onUpdatingDeliveryFail(bill_no: String, index: Int, total: Int) {
                        val textBillUpload = findViewById<TextViewCustom>(R.id.textBillUpload)
                        textBillUpload.text = "เลขที่ใบนำส่ง : $bill_no"

                        val textUploading = findViewById<TextViewCustom>(R.id.textUploading)
                        textUploading.text = "อัพโหลดข้อมูลบิลส่งไม่ได้ $index/$total"
                    }

                    override fun onUpdatingImage(bill_no: String, index: Int, total: Int) {
                        val textBillUpload = findViewById<TextViewCustom>(R.id.textBillUpload)
                        textBillUpload.text = "เลขที่ใบนำส่ง : $bill_no"

                        val textUploading = findViewById<TextViewCustom>(R.id.textUploading)
                        textUploading.text = "อัพโหลดรูปภาพ $index/$total"
                    }

                    override fun onUpdateBillSuccess(job_no: String, bill_no: String) {
                        totalBillSuccess++
                    }

                    override fun onUpdateImageSuccess(job_no: String, bill_no: String) {
                        totalImageSuccess++
                    }

                    override fun onUpdateError(job_no: String, bill_no: String, error: String) {
                        // A job's first error starts a new list, and later errors append to it.
                        // For example, failures on bills B1 and B2 of job J1 give errorLog[J1] =
                        // ["B1 : Upload : e1", "B2 : Upload : e2"].
                        var list: ArrayList<String>? = errorLog[job_no]
                        if (ValidateUtils.isEmpty(list)) {
                            list = ArrayList()
                        }
                        list!!.add("$bill_no : Upload : $error")
                        // The put is needed when the list was just created; for an existing list
                        // it stores the same list again.
                        errorLog[job_no] = list
                    }

                    override fun onFinishUpdate(isNotData: Boolean, total_bill: Int, total_image: Int) {
                        // The listener is told before the dialog closes and before the result
                        // message, in both the no-data case and the data case.
                        listener.onUploadSuccess()
                        dismiss()
                        if (isNotData) {
                            MessageDialog(context)
                                    .setMessage("ไม่พบข้อมูลบิลรอส่งข้อมูล")
                                    .showError()
                        } else {
                            // The error log is sent only when at least one job collected an error.
                            if (errorLog.size > 0) {
                                updateErrorLog()
                            }
                            // For example, 3 of 4 bills and 5 of 6 images succeeding gives lines
                            // ending in 3/4 and 5/6. The totals come from BillUpdate and the
                            // success counts from the callbacks above.
                            MessageDialog(context)
                                    .setMessage("อัพโหลดข้อมูลบิลสำเร็จ $totalBillSuccess/$total_bill\nอัพโหลดรูปภาพสำเร็จ $totalImageSuccess/$total_image")
                                    .setOKButton(context.resources.getString(R.string.text_dialog_ok), null)
                                    .showSuccess()
                        }
                    }
                }).start()
            }
        }, 200)
    }

    // Sends the collected upload errors to the log service; any failure is ignored.
    internal fun updateErrorLog() {
        try {
            val pManager = context.packageManager
            // The versionName of this app's package goes into the log entry; flag 0 asks for no
            // extra package details.
            val pInfo = pManager.getPackageInfo(context.packageName, 0)
            // A separate Retrofit API with a Gson converter is built on each call, pointed at its
            // own base address.
            val api = RetrofitCreate.builderGsonConverter(context, "https://api.example/", API::class.java)
            // No response callback is passed, so the result of the log call is not read here.
            ConnectService.callService(context, api.saveLog(SaveLog(
                    PreferencesManager(context).employeeUserName(),
                    PreferencesManager(context).employeeName(),
                    pInfo.versionName,
                    errorLog
            )))
        } catch (e: Exception) {

        }
    }

    interface OnUploadListener {
        fun onStartUpload()
        fun onUploadSuccess()
        fun onUploadError(error: String)
    }

    override fun show() {
        super.show()
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Every close path, including the one in onFinishUpdate, ends with requests for garbage
     * collection and finalization.
     */
    override fun dismiss() {
        super.dismiss()
        gc()
    }

    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
