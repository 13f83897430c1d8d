/*
 * Drives the receiving of boxes from a truck manifest by scanning barcodes, inside a custom
 * RelativeLayout. While no manifest is loaded, a scan from the camera (initializeBarcode) or from
 * outside (setResult) is taken as a manifest code and looked up by callGetBill, which fills
 * detail, bill and total for bind to show. Later scans go to receive, which matches the code to a
 * bill number, marks that box on the bill and counts it in box_scan. The update button sends every
 * scanned box to the receive API, and default clears all state once the summary dialog finishes.
 * setUser and onCallBack are lateinit and are read while saving and scanning, so both have to be
 * set first.
 */
package th.co.dalrevio.pascaltracking.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DefaultDecoderFactory

import kotlinx.android.synthetic.main.layout_truckmanifest_scan.view.*

import retrofit2.Response

import service.library.app.Dialog
import service.library.app.DialogCreate
import service.library.app.listener.RecyclerItemClickListener
import service.library.app.widget.VerticalSpaceItemDecoration
import service.library.connection.ConnectService
import service.library.connection.RetrofitCreate

import th.co.dalrevio.pascaltracking.R
import th.co.dalrevio.pascaltracking.adapter.BillReceiveAdapter
import th.co.dalrevio.pascaltracking.api.API
import th.co.dalrevio.pascaltracking.constance.Status
import th.co.dalrevio.pascaltracking.model.TruckManifestBill
import th.co.dalrevio.pascaltracking.model.TruckManifestDetail
import th.co.dalrevio.pascaltracking.model.UpdateBillReceive
import th.co.dalrevio.pascaltracking.model.UserScan
import th.co.dalrevio.pascaltracking.model.request.RequestTruckManifestGetBill
import th.co.dalrevio.pascaltracking.model.request.RequestUpdateBillReceive
import th.co.dalrevio.pascaltracking.model.response.ResponseTruckManifestGetBill
import th.co.dalrevio.pascaltracking.model.response.ResponseUpdateBillReceive
import th.co.dalrevio.pascaltracking.view.dialog.DialogBill
import th.co.dalrevio.pascaltracking.view.dialog.DialogReceiveSummary

class TruckManifestScanLayout : RelativeLayout {
    lateinit var media_correct: MediaPlayer
    lateinit var media_incorrect: MediaPlayer
    lateinit var billReceiveAdapter: BillReceiveAdapter
    /**
     * Null means no manifest is loaded; barcodeResult and setResult use this to decide whether a
     * scan is a manifest code or a box code.
     */
    var detail: TruckManifestDetail? = null
    var bill: ArrayList<TruckManifestBill>? = null
    /**
     * Sum of bill_amount over the loaded manifest's bills, compared with box_scan, the count of
     * boxes accepted by receive; callGetBill and default reset both to zero.
     */
    var total: Int = 0
    var box_scan: Int = 0
    private lateinit var user: UserScan
    lateinit var onCallBack: OnCallBack
    /**
     * Last code handled; an equal repeat read is dropped, so a code held in front of the camera,
     * which decodeContinuous reports again and again, is processed once.
     */
    var barcode: String = ""
    lateinit var api: API

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initialize()
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        initialize()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initialize() {
        // Inflated without a root and then added with MATCH_PARENT params so it fills this view;
        // the synthetic references such as recyclerBill and barcodeView resolve to its children
        // only after this.
        LayoutInflater.from(context).inflate(R.layout.layout_truckmanifest_scan, null).run {
            addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        billReceiveAdapter = BillReceiveAdapter(context)
        recyclerBill.adapter = billReceiveAdapter
        recyclerBill.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerBill.addItemDecoration(VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen._8sdp)))
        // Tapping a row opens DialogBill for the adapter's item at that position.
        recyclerBill.addOnItemTouchListener(RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                DialogBill(context, billReceiveAdapter.get(position)).show()
            }
        }))

        api = RetrofitCreate.builderGsonConverter(context, "https://api.tracking.example/", API::class.java)

        //Create Media Player
        media_correct = MediaPlayer.create(context, R.raw.correct)
        media_incorrect = MediaPlayer.create(context, R.raw.incorrect)

        // If every bill is fully received, this saves at once; otherwise it pauses the camera and
        // asks for confirmation, naming total. Cancel resumes the camera, and confirm saves the
        // partial list anyway.
        update.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkScan()) {
                    callUpdateBillReceive(getBillScan())
                } else {
                    barcodeView.pause()
                    Dialog(context)
                            .setMessage("คุณยังสแกนรับสินค้าไม่ครบ $total กล่อง ต้องการทำการบันทึกรับสินค้าหรือไม่")
                            .setCancelButton(context.resources.getString(service.library.R.string.text_dialog_cancel), object : Dialog.OnClickListener {
                        override fun onClick() {
                            barcodeView.resume()
                        }
                    }).setConfirmButton(context.resources.getString(service.library.R.string.text_dialog_ok), object : Dialog.OnClickListener {
                        override fun onClick() {
                            callUpdateBillReceive(getBillScan())
                        }
                    }).showConfirmRed()
                }
            }
        })
        // Hides and pauses the camera view and swaps which toggle button is visible; openCamera
        // below does the reverse.
        closeCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                barcodeView.pause()
                barcodeView.visibility = View.GONE
                openCamera.visibility = View.VISIBLE
                closeCamera.visibility = View.GONE
            }
        })
        openCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                barcodeView.resume()
                barcodeView.visibility = View.VISIBLE
                openCamera.visibility = View.GONE
                closeCamera.visibility = View.VISIBLE
            }
        })
    }

    fun initializeBarcode(intent: Intent) {
        barcodeView.setStatusText("")
        // Decoding is limited to QR and Code 128.
        val formats: Collection<BarcodeFormat> = listOf(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128)
        barcodeView.barcodeView.decoderFactory = DefaultDecoderFactory(formats)
        barcodeView.initializeFromIntent(intent)
        barcodeView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult) {
                // onScan gets every decoded text, repeats included, before the duplicate check
                // below.
                onCallBack.onScan(result.text)
                if (result.text == barcode) return
                if (detail == null) {
                    barcode = result.text
                    callGetBill(barcode)
                    media_correct.start()
                    systemGC()
                } else {
                    // With a manifest loaded, a code containing "DOC" that differs from the
                    // current manifest number is taken as a new manifest. Cancel clears barcode so
                    // the same code can prompt again. Confirm reloads through callGetBill, which
                    // resets the counts.
                    if (result.text.contains("DOC") && result.text != detail!!.truckmanifest_no) {
                        barcode = result.text
                        barcodeView.pause()
                        Dialog(context).setMessage("คุณต้องการสแกนใบคุมเอกสารนำส่งใหม่ใช่หรือไม่").setCancelButton(context.getString(service.library.R.string.text_dialog_cancel), object : Dialog.OnClickListener {
                            override fun onClick() {
                                barcode = ""
                                barcodeView.resume()
                            }
                        }).setConfirmButton(context.getString(service.library.R.string.text_dialog_confirm), object : Dialog.OnClickListener {
                            override fun onClick() {
                                barcode = result.text
                                callGetBill(barcode)
                                media_correct.start()
                                systemGC()
                            }
                        }).showConfirm()
                    } else {
                        // Any other code, including the current manifest's own number, is handled
                        // as a box code.
                        barcode = result.text
                        receive(barcode)
                    }
                }
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
        })
    }

    fun callGetBill(barcode: String) {
        val progressDialog = DialogCreate.ProgressDialog(context)
        progressDialog.show()
        barcodeView.pause()
        // Counts start from zero before the request; total is rebuilt from the response below.
        total = 0
        box_scan = 0
        ConnectService.callService(context, api.getBill(RequestTruckManifestGetBill(barcode)), object : ConnectService.ResponseCallBack<ResponseTruckManifestGetBill> {
            override fun onSuccess(response: ResponseTruckManifestGetBill) {
                if (response.return_code == Status.SUCCESS) {
                    // Each bill is prepared with generateBillItem and its bill_amount added to
                    // total, e.g. amounts "3" and "2" give total 5.
                    for (item in response.bill_list) {
                        item.generateBillItem()
                        total += item.bill_amount.toInt()
                    }
                    detail = response.detail
                    bill = response.bill_list
                    bind()
                    // Clearing barcode after a load lets the next scan be processed even if it
                    // repeats the manifest code.
                    this@TruckManifestScanLayout.barcode = ""
                } else {
                    // An unknown manifest leaves no manifest loaded, and its code stays remembered
                    // so that holding it in view does not ask again.
                    layoutNotFound.visibility = View.VISIBLE
                    layoutTruck.visibility = View.GONE
                    detail = null
                    bill = null
                    billReceiveAdapter.clear()
                }
                // The camera paused at the start resumes on both the found and not-found paths.
                barcodeView.resume()
                progressDialog.dismiss()
            }

            override fun onError() {
                barcodeView.resume()
                progressDialog.dismiss()
            }

            override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<ResponseTruckManifestGetBill>?) {

            }

            override fun onInternetError(isServerError: Boolean) {

            }
        })
    }

    fun callUpdateBillReceive(bill_list: ArrayList<UpdateBillReceive>) {
        val dialog = DialogCreate.ProgressDialog(context)
        dialog.show()
        barcodeView.pause()
        // The request carries the user's username, vehicle license and site, the loaded manifest's
        // site name, and the scanned entries.
        ConnectService.callService(context, api.billReceive(RequestUpdateBillReceive(user.username, user.vehicle_license, detail!!.site_name, user.user_site, bill_list)), object : ConnectService.ResponseCallBack<ResponseUpdateBillReceive> {
            override fun onSuccess(response: ResponseUpdateBillReceive) {
                dialog.dismiss()

                // In the summary dialog, success and cancel both reset through default, while
                // retry sends the list the dialog hands back through this same method again.
                val back = object : DialogReceiveSummary.OnCallBack {
                    override fun onSuccess() {
                        default()
                    }

                    override fun onRetry(bill_list: java.util.ArrayList<UpdateBillReceive>) {
                        callUpdateBillReceive(bill_list)
                    }

                    override fun onCancel() {
                        default()
                    }
                }
                // The camera stays paused here; it resumes through default or through a retry's
                // outcome.
                DialogReceiveSummary(context, response, back)
            }

            override fun onError() {
                barcodeView.resume()
                dialog.dismiss()
            }

            override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<ResponseUpdateBillReceive>?) {

            }

            override fun onInternetError(isServerError: Boolean) {

            }
        })
    }

    /**
     * Restores the state shown before any manifest: the not-found panel, a disabled update button,
     * empty labels and list, zero counts, and a running camera.
     */
    fun default() {
        layoutNotFound.visibility = View.VISIBLE
        layoutTruck.visibility = View.GONE
        update.isEnabled = false
        barcode = ""
        amount.text = ""
        site.text = ""
        truck.text = ""
        boxscan.text = "0"
        total = 0
        box_scan = 0
        detail = null
        bill = null
        billReceiveAdapter.clear()
        barcodeView.resume()
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun bind() {
        layoutNotFound.visibility = View.GONE
        layoutTruck.visibility = View.VISIBLE
        update.isEnabled = true
        amount.text = total.toString()
        truck.text = detail!!.truckmanifest_no
        site.text = context.resources.getString(R.string.text_site_origin) + detail!!.site_name
        boxscan.text = "0"
        layoutBoxScan.setBackgroundColor(context.resources.getColor(R.color.colorRedUnSelect))
        billReceiveAdapter.addAll(bill!!)
    }

    /**
     * Bills are checked in order, and the first whose trimmed number appears in the trimmed code
     * wins. The up to three characters after the number name the box: code "XB123004567" with bill
     * "B123" splits into "X" and "004567", giving box "004". A code that ends at the bill number
     * gives an empty box.
     */
    fun receive(barcode: String) {
        var position = 0
        for (item in bill!!) {
            if (barcode.trim().contains(item.bill_no!!.trim())) {
                // keep at most the first three characters after the bill number
                val box = barcode.split(item.bill_no!!.trim())[1].let {
                    if (it.length > 3) {
                        return@let it.substring(0, 3)
                    } else {
                        return@let it
                    }
                }
                // box_scan grows and the row refreshes only when item.receive reports true, yet
                // the correct sound plays for any matched bill.
                if (item.receive(box, barcode)) {
                    billReceiveAdapter.set(position, item)
                    box_scan++
                    updateAmount()
                }
                media_correct.start()
                systemGC()
                break
            } else {
                // The incorrect sound plays only after the last bill fails to match; an empty bill
                // list plays nothing.
                if (position == bill!!.size - 1) {
                    media_incorrect.start()
                    systemGC()
                }
            }
            position++
        }
    }

    private fun updateAmount() {
        boxscan.text = box_scan.toString()
        // The panel turns green when the count reaches total; only bind sets it back to red.
        if (box_scan == total) {
            layoutBoxScan.setBackgroundColor(context.resources.getColor(R.color.colorGreenUnSelect))
        }
    }

    /**
     * True only when each bill's receive_amount equals its bill_amount as an Int; an empty list
     * gives true.
     */
    fun checkScan(): Boolean {
        for (item in bill!!) {
            if (item.receive_amount != item.bill_amount.toInt()) {
                return false
            }
        }
        return true
    }

    /**
     * Flattens the scanned entries of all bills into the one list the receive API takes.
     */
    fun getBillScan(): ArrayList<UpdateBillReceive> {
        val array = ArrayList<UpdateBillReceive>()
        for (item in bill!!) {
            array.addAll(item.bill)
        }
        return array
    }

    /**
     * Routes a code like the camera callback, but without calling onScan or checking for a new
     * "DOC" manifest: while a manifest is loaded, every new code goes to receive.
     */
    fun setResult(result: String) {
        if (result == barcode) {
            return
        }
        if (detail == null) {
            barcode = result
            callGetBill(barcode)
            media_correct.start()
            systemGC()
        } else {
            barcode = result
            receive(barcode)
        }
    }

    fun setUser(user: UserScan) {
        this.user = user
    }

    fun startCamera() {
        barcodeView.resume()
    }

    fun stopCamera() {
        barcodeView.pause()
    }

    /**
     * 清理殘餘記憶體
     * */
    fun systemGC() {
        //系統開始清理垃圾
        System.gc()
        //系統在結束中清理垃圾
        System.runFinalization()
        //取得Runtime，準備送出去做動作
        Runtime.getRuntime().gc()
    }

    /**
     * onScan is called from barcodeResult with every decoded text.
     */
    interface OnCallBack {
        fun onUpdateSuccess()

        fun onUpdateError()

        fun onScan(barcode: String)
    }
}
