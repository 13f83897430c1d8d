/*
 * Uploads locally stored delivery results to the server as one sequential pipeline and reports
 * progress through OnUpdateBillListener. start first sends approval requests for edited bills,
 * then runs three stages in a fixed order: delivery-success bills, delivery-fail bills, then
 * queued images. Each stage handles one item at a time and moves to the next item from inside the
 * previous item's callback. When a list runs out, the stage calls the next stage's loader. The
 * counters totalBill and notBill are shared across stages and feed the final onFinishUpdate call,
 * and the uploading flag set in start is cleared only when the run ends.
 */
package com.dalrevio.mobile.epod.service.update

import android.content.Context

import com.dalrevio.mobile.epod.api.API
import com.dalrevio.mobile.epod.api.resposnse.ReturnResponse
import com.dalrevio.mobile.epod.api.resposnse.UpdateResponse
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.helper.FileUtils
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.Image
import com.dalrevio.mobile.epod.model.request.BillEdit
import com.dalrevio.mobile.epod.model.request.UpdateDeliveryFail
import com.dalrevio.mobile.epod.model.request.UpdateDeliverySuccess

import retrofit2.Response

import service.library.connection.ConnectService
import service.library.connection.FileDetail
import service.library.connection.FileTransfer
import service.library.connection.RetrofitCreate

/**
 * totalBill is never reset, so calling start twice on the same instance adds the second run's
 * bills to the first run's count.
 */
class BillUpdate(
    private val context: Context,
    private var onUpdateBillListener: OnUpdateBillListener
) {

    /**
     * The service proxy is built once per instance and reused by every stage and every bill.
     */
    private val api: API =
        RetrofitCreate.builderGsonConverter(context, "https://api.delivery.example/", API::class.java)

    /**
     * This is the sum of delivery-success and delivery-fail bills found in this run; images are
     * not counted. For example, 3 success bills and 2 fail bills give 5.
     */
    private var totalBill = 0

    // Set when no delivery-success bills were waiting, so onStartUpdate is reported by a later stage
    private var notBill = false

    /**
     * The index passed to each progress callback is the 1-based position within the current
     * stage's list, and total is that list's size, so the second of three bills arrives as
     * (bill_no, 2, 3).
     */
    interface OnUpdateBillListener {
        fun onStartUpdate()
        fun onUpdatingDeliverySuccess(bill_no: String, index: Int, total: Int)
        fun onUpdatingDeliveryFail(bill_no: String, index: Int, total: Int)
        fun onUpdatingImage(bill_no: String, index: Int, total: Int)
        fun onUpdateImageSuccess(job_no: String, bill_no: String)
        fun onUpdateBillSuccess(job_no: String, bill_no: String)
        fun onUpdateError(job_no: String, bill_no: String, error: String)
        fun onFinishUpdate(isNotData: Boolean, total_bill: Int, total_image: Int)
    }

    /**
     * Nothing in the delivery stages waits on or reads the approval callbacks started by
     * loadBillEdit, so edits and deliveries are not ordered against each other.
     */
    fun start() {
        // This marks an upload as running; it is set back to N on both finishing paths, the
        // empty-image branch and the end of uploadImage.
        Utils.uploading(context, "Y")
        loadBillEdit()
        loadBillDeliverySuccess()
    }

    /**
     * Each edited bill gets its own approval request, and every bill in the list is sent.
     */
    private fun loadBillEdit() {
        val billData = BillData(context)
        val bills: ArrayList<Bill> = billData.getBillEdit()
        if (bills.isNotEmpty()) {
            for (bill in bills) {
                approveBillEdit(bill)
            }
        }
    }

    /**
     * This is the first stage of the pipeline. When it has bills, it sends onStartUpdate itself
     * and starts the chain at index 0. With no bills, it sets notBill so that a later stage sends
     * onStartUpdate instead.
     */
    private fun loadBillDeliverySuccess() {
        val billData = BillData(context)
        val bills: ArrayList<Bill> = billData.getDeliverySuccessWaitingUpload()
        if (bills.isNotEmpty()) {
            totalBill += bills.size
            onUpdateBillListener.onStartUpdate()
            updateDeliverySuccess(bills, 0)
        } else {
            notBill = true
            loadBillDeliveryFail()
        }
    }

    private fun loadBillDeliveryFail() {
        val billData = BillData(context)
        val bills: ArrayList<Bill> = billData.getDeliveryFailWaitingUpload()
        if (bills.isNotEmpty()) {
            totalBill += bills.size
            // onStartUpdate is sent once per run: here only if the success stage had nothing.
            // Clearing notBill afterwards stops the image stage from sending it again.
            if (notBill) {
                onUpdateBillListener.onStartUpdate()
            }
            notBill = false
            updateDeliveryFail(bills, 0)
        } else {
            loadImageWaiting()
        }
    }

    private fun loadImageWaiting() {
        val billData = BillData(context)
        val image: ArrayList<Image> = billData.getImageWaitingUpload()
        if (image.isNotEmpty()) {
            // notBill is still true here only when neither bill stage had work, so queued images
            // alone start the update.
            if (notBill) {
                onUpdateBillListener.onStartUpdate()
            }
            notBill = false
            uploadImage(image, 0)
        } else {
            // This ends the run when no images are waiting. notBill is true exactly when both bill
            // stages were also empty, so a fresh instance with nothing to send reports
            // onFinishUpdate(true, 0, 0).
            Utils.uploading(
                context,
                "N"
            )
            onUpdateBillListener.onFinishUpdate(
                notBill,
                totalBill,
                0
            )
        }
    }

    private fun approveBillEdit(bill: Bill) {
        val billData = BillData(context)
        ConnectService.callService(
            context,
            api.approveBillEdit(
                BillEdit(
                    bill.bill_no,
                    bill.database,
                    bill.recipient_id,
                    bill.job_no
                )
            ),
            object : ConnectService.ResponseCallBack<ReturnResponse> {
                override fun onSuccess(response: ReturnResponse?) {
                    when {
                        // Only a SUCCESS return code marks the bill as approved locally; every
                        // other outcome leaves the row untouched.
                        response!!.return_code == Status.SUCCESS -> {
                            billData.updateApproveBillEdit(bill.bill_id)
                        }
                    }
                }

                override fun onConnectFail(
                    isOnFailure: Boolean,
                    throwable: Throwable?,
                    response: Response<ReturnResponse>?
                ) {

                }

                override fun onInternetError(isServerError: Boolean) {

                }

                override fun onError() {

                }

            }
        )
    }

    /**
     * This uploads bills[index] and, from the response callback, calls itself with index + 1, so
     * requests go out one after another. For example, with 2 bills it runs for index 0 and then 1,
     * and index 2 hands over to loadBillDeliveryFail.
     */
    @Synchronized
    private fun updateDeliverySuccess(bills: ArrayList<Bill>, index: Int) {
        if (index < bills.size) {
            val bill = bills[index]
            val billData = BillData(context)

            // The bill is flagged as being uploaded before the request is sent; onError sets the
            // flag back to N.
            billData.updateUploadStatus(bill.bill_id, "Y")
            onUpdateBillListener.onUpdatingDeliverySuccess(
                bill.bill_no,
                index + 1,
                bills.size
            )

            ConnectService.callService(
                context,
                api.updateDeliverySuccess(
                    UpdateDeliverySuccess(
                        context,
                        bill
                    )
                ),
                object : ConnectService.ResponseCallBack<UpdateResponse> {
                    override fun onSuccess(response: UpdateResponse) {
                        when {
                            // On success, the bill's photo is queued as an Image row carrying
                            // response.data, and the bill is marked SEND_SUCCESS before the chain
                            // moves to the next bill.
                            response.return_code == Status.SUCCESS -> {
                                onUpdateBillListener.onUpdateBillSuccess(bill.job_no, bill.bill_no)
                                billData.insertImage(
                                    Image(
                                        bill.job_no,
                                        bill.bill_no,
                                        bill.image_bill_path,
                                        response.data,
                                        bill.customer_id,
                                        ""
                                    )
                                )
                                billData.updateDeliveryStatus(bill.bill_id, "SEND_SUCCESS")
                                updateDeliverySuccess(bills, index + 1)
                            }
                            else -> {
                                // A non-success return code is handled like onError: the flag is
                                // reset and the next bill is sent.
                                onError()
                            }
                        }
                    }

                    override fun onError() {
                        billData.updateUploadStatus(bill.bill_id, "N")
                        updateDeliverySuccess(bills, index + 1)
                    }

                    override fun onInternetError(isServerError: Boolean) {
                    }

                    override fun onConnectFail(
                        isOnFailure: Boolean,
                        throwable: Throwable?,
                        response: Response<UpdateResponse>?
                    ) {
                        // isOnFailure selects the error text: the HTTP message and code when a
                        // response came back, otherwise the throwable's message.
                        if (!isOnFailure) {
                            onUpdateBillListener.onUpdateError(
                                bill.job_no,
                                bill.bill_no,
                                "Update Connect Error: ${response!!.message()}:${response.code()}"
                            )
                        } else {
                            onUpdateBillListener.onUpdateError(
                                bill.job_no,
                                bill.bill_no,
                                "Update Throwable : ${throwable!!.message}"
                            )
                        }
                    }

                }
            )
        } else {
            loadBillDeliveryFail()
        }
    }

    /**
     * This is the same one-at-a-time chain as updateDeliverySuccess, applied to failed deliveries.
     * When index passes the end, it moves to the image stage.
     */
    @Synchronized
    private fun updateDeliveryFail(bills: ArrayList<Bill>, index: Int) {
        if (index < bills.size) {
            val bill = bills[index]
            val billData = BillData(context)

            billData.updateUploadStatus(bill.bill_id, "Y")
            onUpdateBillListener.onUpdatingDeliveryFail(
                bill.bill_no,
                index + 1,
                bills.size
            )

            ConnectService.callService(
                context,
                api.updateDeliveryFail(
                    UpdateDeliveryFail(
                        context,
                        bill
                    )
                ),
                object : ConnectService.ResponseCallBack<UpdateResponse> {
                    override fun onSuccess(response: UpdateResponse) {
                        when {
                            response.return_code == Status.SUCCESS -> {
                                onUpdateBillListener.onUpdateBillSuccess(bill.job_no, bill.bill_no)
                                // Unlike the success path, an Image row is added only when the
                                // bill has a non-empty photo path.
                                if (bill.image_bill_path.isNotEmpty()) {
                                    billData.insertImage(
                                        Image(
                                            bill.job_no,
                                            bill.bill_no,
                                            bill.image_bill_path,
                                            response.data,
                                            bill.customer_id,
                                            ""
                                        )
                                    )
                                }
                                // SEND_FAIL records that this failed delivery's result was sent.
                                billData.updateDeliveryStatus(bill.bill_id, "SEND_FAIL")
                                updateDeliveryFail(bills, index + 1)
                            }
                            else -> {
                                onError()
                            }
                        }
                    }

                    override fun onError() {
                        billData.updateUploadStatus(bill.bill_id, "N")
                        updateDeliveryFail(bills, index + 1)
                    }

                    override fun onInternetError(isServerError: Boolean) {
                    }

                    override fun onConnectFail(
                        isOnFailure: Boolean,
                        throwable: Throwable?,
                        response: Response<UpdateResponse>?
                    ) {
                        if (!isOnFailure) {
                            onUpdateBillListener.onUpdateError(
                                bill.job_no,
                                bill.bill_no,
                                "Update Connect Error: ${response!!.message()}:${response.code()}"
                            )
                        } else {
                            onUpdateBillListener.onUpdateError(
                                bill.job_no,
                                bill.bill_no,
                                "Update Throwable : ${throwable!!.message}"
                            )
                        }
                    }

                }
            )
        } else {
            loadImageWaiting()
        }
    }

    /**
     * This uploads images[pos] with FileTransfer. The per-outcome callbacks only notify the
     * listener and set a status, and the chain advances only from onFinish.
     */
    private fun uploadImage(images: ArrayList<Image>, pos: Int) {
        if (pos < images.size) {
            val image = images[pos]
            val billData = BillData(context)
            FileTransfer(
                context,
                FileDetail(image.image_path, image.image_server_path),
                object : FileTransfer.OnCallBack {
                    override fun onStart() {
                        onUpdateBillListener.onUpdatingImage(
                            image.bill_no,
                            pos + 1,
                            images.size
                        )
                        // UPLOADING marks the row while its transfer runs.
                        billData.updateImageUploadStatus(image.image_id, "UPLOADING")
                    }

                    override fun onSuccess() {
                        onUpdateBillListener.onUpdateImageSuccess(image.job_no, image.bill_no)
                        // Moving the local file after upload is best effort: if it throws, the
                        // stored path stays unchanged but the image is still marked
                        // UPLOAD_SUCCESS.
                        try {
                            billData.updateImagePath(
                                image.bill_no,
                                FileUtils.moveFile(image.image_path)
                            )
                        } catch (ignore: Exception) {
                        }
                        billData.updateImageUploadStatus(image.image_id, "UPLOAD_SUCCESS")
                    }

                    override fun onError(error: String?) {
                        onUpdateBillListener.onUpdateError(image.job_no, image.bill_no, error!!)
                        // A transfer error returns the image to WAITING_UPLOAD, while a missing
                        // file marks it Close instead.
                        billData.updateImageUploadStatus(image.image_id, "WAITING_UPLOAD")
                    }

                    override fun onFileNotFound(error: String?) {
                        onUpdateBillListener.onUpdateError(image.job_no, image.bill_no, error!!)
                        billData.updateImageUploadStatus(image.image_id, "Close")
                    }

                    override fun onFinish() {
                        // This is the only place the image chain advances; pos + 1 equal to
                        // images.size ends the run.
                        uploadImage(images, pos + 1)
                    }
                }
            )
        } else {
            Utils.uploading(
                context,
                "N"
            )
            // total_image is images.size, which counts the images attempted, not the ones that
            // succeeded.
            onUpdateBillListener.onFinishUpdate(
                notBill,
                totalBill,
                images.size
            )
        }
    }
}
