/*
 * Sends the app's delivery, fuel, payment and settlement requests through one Retrofit service and
 * hands each parsed response, or null, to a caller's lambda. Each call method builds or takes a
 * request body, with some bodies filled from the username and id stored in PreferencesManager. It
 * then passes the Retrofit call and an anonymous ResponseCallBack to ConnectService.callService.
 * The service proxy is built once per repository, and the companion keeps one shared repository
 * created on first request. Only callGetKbankApiKey inspects the body before passing it on,
 * turning a non-success return code into null.
 */
package com.dalrevio.mobile.epod.api.repository

import android.content.Context
import com.dalrevio.mobile.epod.api.API
import com.dalrevio.mobile.epod.api.request.CreateSettlement
import com.dalrevio.mobile.epod.api.request.GetSettlement
import com.dalrevio.mobile.epod.api.request.GetSettlementBill
import com.dalrevio.mobile.epod.api.request.Job
import com.dalrevio.mobile.epod.api.request.JobFinish
import com.dalrevio.mobile.epod.api.request.UpdateSettlement
import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse
import com.dalrevio.mobile.epod.api.resposnse.GetSettlementBillResponse
import com.dalrevio.mobile.epod.api.resposnse.GetSettlementResponse
import com.dalrevio.mobile.epod.api.resposnse.JobFinishResponse
import com.dalrevio.mobile.epod.api.resposnse.JobFuelResponse
import com.dalrevio.mobile.epod.api.resposnse.KbankApiKeyResponse
import com.dalrevio.mobile.epod.api.resposnse.ReturnResponse
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.request.ConfirmJob
import com.dalrevio.mobile.epod.model.request.CreateCodQrCodeByKbank
import com.dalrevio.mobile.epod.model.request.PaymentCodByQrCode
import retrofit2.Response
import service.library.connection.ConnectService
import service.library.connection.RetrofitCreate

/**
 * Wraps each endpoint of API in a call that reports through a callback taking a nullable result.
 * Every method follows the same rule: onSuccess passes the parsed body and onError passes null.
 * onConnectFail and onInternetError do nothing; ConnectService calls onError after each of them,
 * so the callback runs with null on those paths too.
 */
class EpodApiRepository constructor(private val context: Context) {

    /**
     * Built once in the constructor and reused by every call method below. Each method on it only
     * produces the request that ConnectService runs, so no network work happens here. For the
     * shared instance, the context used is the one first handed to getInstance.
     */
    private val api = RetrofitCreate.builderGsonConverter(
        context,
        "https://backend.example/",
        API::class.java
    )

    /**
     * Sends the job number together with the stored employee username. A new PreferencesManager is
     * made on each call, so the username is read when the request is sent, not when the repository
     * was built.
     */
    fun callScanJob(jobNo: String, callback: (GetJobResponse?) -> Unit) {
        ConnectService.callService(context,
            api.scanJob(
                Job(
                    jobNo = jobNo,
                    username = PreferencesManager(context).employeeUserName()
                )
            ),
            object : ConnectService.ResponseCallBack<GetJobResponse> {
                override fun onSuccess(response: GetJobResponse) {
                    callback(response)
                }

                // Has an empty body: the throwable and the raw Response are dropped, so nothing
                // about the failure's cause reaches the caller's lambda.
                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<GetJobResponse>?) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * Takes no job number and identifies the requester only by stored values. The vehicleId field
     * is filled from employeeId, not from a separate vehicle setting. One PreferencesManager
     * serves both reads, so both values come from the same stored state.
     */
    fun callGetJobMV(callback: (GetJobResponse?) -> Unit) {
        val preferencesManager = PreferencesManager(context)
        ConnectService.callService(context,
            api.getJobMV(
                Job(
                    vehicleId = preferencesManager.employeeId(),
                    username = preferencesManager.employeeUserName()
                )
            ),
            object : ConnectService.ResponseCallBack<GetJobResponse> {
                override fun onSuccess(response: GetJobResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<GetJobResponse>?) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * Passes the caller-built ConfirmJob unchanged. Any field the server needs must already be set
     * by the caller, because nothing is added from preferences here.
     */
    fun callConfirmJob(data: ConfirmJob, callback: (ReturnResponse?) -> Unit) {
        ConnectService.callService(context,
            api.confirmJob(data),
            object : ConnectService.ResponseCallBack<ReturnResponse> {
                override fun onSuccess(response: ReturnResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<ReturnResponse>?) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * Sends the same Job shape as callScanJob, with the job number and stored username, but to the
     * fuel endpoint, and parses the body as JobFuelResponse.
     */
    fun callGetFuel(jobNo: String, callback: (JobFuelResponse?) -> Unit) {
        ConnectService.callService(context,
            api.jobFuel(
                Job(
                    jobNo = jobNo,
                    username = PreferencesManager(context).employeeUserName()
                )
            ),
            object : ConnectService.ResponseCallBack<JobFuelResponse> {
                override fun onSuccess(response: JobFuelResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<JobFuelResponse>?) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * The JobFinish body is supplied whole by the caller and forwarded unchanged. Success hands
     * the caller the JobFinishResponse and not a ReturnResponse.
     */
    fun callJobFinish(data: JobFinish, callback: (JobFinishResponse?) -> Unit) {
        ConnectService.callService(context,
            api.jobFinish(data),
            object : ConnectService.ResponseCallBack<JobFinishResponse> {
                override fun onSuccess(response: JobFinishResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<JobFinishResponse>?) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * Sends no body. Unlike the other methods, a successful HTTP exchange can still yield null: if
     * the response's return_code differs from Status.SUCCESS, the caller gets null, the same value
     * it gets on an error. The caller therefore cannot tell a rejected request from a failed one.
     */
    fun callGetKbankApiKey(callback: (KbankApiKeyResponse?) -> Unit) {
        ConnectService.callService(context,
            api.getKbankApiKey(),
            object : ConnectService.ResponseCallBack<KbankApiKeyResponse> {
                override fun onSuccess(response: KbankApiKeyResponse) {
                    // Only a return code of 1 counts as a usable key
                    callback(if (response.return_code == Status.SUCCESS) response else null)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<KbankApiKeyResponse>?) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * Forwards the caller's QR-creation body unchanged. Only the generic ReturnResponse comes
     * back, so any result data must be read from that type.
     */
    fun callCreateCodQrCodeByKbank(data: CreateCodQrCodeByKbank, callback: (ReturnResponse?) -> Unit) {
        ConnectService.callService(context,
            api.createCodQrCodeByKbank(data),
            object : ConnectService.ResponseCallBack<ReturnResponse> {
                override fun onSuccess(response: ReturnResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<ReturnResponse>?) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * PaymentCodByQrCode is built from positional arguments, so billNo and qrId must stay in the
     * order of that class's constructor parameters. Swapping them would still compile, because
     * both are strings, but it would send each value in the other's field.
     */
    fun callUpdateKbankPaymentCOD(billNo: String, qrId: String, callback: (ReturnResponse?) -> Unit) {
        ConnectService.callService(context,
            api.paymentCodQrCode(
                PaymentCodByQrCode(billNo, qrId)
            ),
            object : ConnectService.ResponseCallBack<ReturnResponse> {
                override fun onSuccess(response: ReturnResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<ReturnResponse>?) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * The request carries only the stored employee username, read at call time, so the settlement
     * returned belongs to whoever is signed in when the call is made.
     */
    fun callGetSettlement(callback: (GetSettlementResponse?) -> Unit) {
        ConnectService.callService(context,
            api.getSettlement(
                GetSettlement(PreferencesManager(context).employeeUserName())
            ),
            object : ConnectService.ResponseCallBack<GetSettlementResponse> {
                override fun onSuccess(response: GetSettlementResponse) {
                    callback(response)
                }

                // This override and the others in the settlement methods declare a non-null
                // Response parameter, unlike the nullable one used by the methods above. The body
                // is empty either way.
                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<GetSettlementResponse>) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * Built the same way as callGetSettlement, from the stored username alone, but it targets the
     * settlement-bill endpoint and parses a GetSettlementBillResponse.
     */
    fun callGetSettlementBill(callback: (GetSettlementBillResponse?) -> Unit) {
        ConnectService.callService(context,
            api.getSettlementBill(
                GetSettlementBill(PreferencesManager(context).employeeUserName())
            ),
            object : ConnectService.ResponseCallBack<GetSettlementBillResponse> {
                override fun onSuccess(response: GetSettlementBillResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<GetSettlementBillResponse>) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * Forwards a caller-built CreateSettlement. Success passes back the ReturnResponse as is, so
     * the caller must check its contents to know whether the server accepted the request.
     */
    fun callCreateSettlement(data: CreateSettlement, callback: (ReturnResponse?) -> Unit) {
        ConnectService.callService(context,
            api.createSettlement(data),
            object : ConnectService.ResponseCallBack<ReturnResponse> {
                override fun onSuccess(response: ReturnResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<ReturnResponse>) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    /**
     * Mirrors callCreateSettlement for an UpdateSettlement body. The response is handed on without
     * any check of a return code.
     */
    fun callUpdateSettlement(data: UpdateSettlement, callback: (ReturnResponse?) -> Unit) {
        ConnectService.callService(context,
            api.updateSettlement(data),
            object : ConnectService.ResponseCallBack<ReturnResponse> {
                override fun onSuccess(response: ReturnResponse) {
                    callback(response)
                }

                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<ReturnResponse>) {
                }

                override fun onError() {
                    callback(null)
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            })
    }

    companion object {
        /**
         * Holds the single repository shared by every getInstance caller. It stays null until the
         * first call and is never cleared here.
         */
        private var instance: EpodApiRepository? = null

        /**
         * The outer null check skips the lock once the instance exists. The inner check, made
         * while holding the class lock, stops two threads that both saw null from each building a
         * repository. Later calls ignore their context argument and return the repository bound to
         * the first one.
         */
        fun getInstance(context: Context): EpodApiRepository {
            if (instance == null) {
                synchronized(EpodApiRepository::class.java) {
                    if (instance == null) {
                        instance =
                            EpodApiRepository(
                                context
                            )
                    }
                }
            }
            // instance is a mutable property, so Kotlin cannot smart-cast it to non-null after the
            // checks. The elvis expression supplies the non-null return type, and the throw is
            // reached only if instance is null at this point.
            return instance ?: throw NullPointerException()
        }
    }

}
