/*
 * Declares the Retrofit service for the delivery app's server. Each method binds one endpoint
 * constant from URL to an HTTP verb and returns an unexecuted Call, which the caller must execute
 * or enqueue. The three GET methods take no body. Every POST method sends its single argument as
 * the request body through whatever converter the Retrofit instance is built with. The URL
 * constants are absolute addresses, so Retrofit uses them as given rather than resolving them
 * against a base URL. Several endpoints share types, such as the Job body for three job calls and
 * ReturnResponse for most writes.
 */
package com.dalrevio.mobile.epod.api

import com.dalrevio.mobile.epod.api.request.CreateSettlement
import com.dalrevio.mobile.epod.api.request.GetSettlement
import com.dalrevio.mobile.epod.api.request.GetSettlementBill
import com.dalrevio.mobile.epod.api.request.Job
import com.dalrevio.mobile.epod.api.request.JobFinish
import com.dalrevio.mobile.epod.api.request.UpdateSettlement
import com.dalrevio.mobile.epod.api.resposnse.BillBookingResponse
import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse
import com.dalrevio.mobile.epod.api.resposnse.GetSettlementBillResponse
import com.dalrevio.mobile.epod.api.resposnse.GetSettlementResponse
import com.dalrevio.mobile.epod.api.resposnse.JobFinishResponse
import com.dalrevio.mobile.epod.api.resposnse.JobFuelResponse
import com.dalrevio.mobile.epod.api.resposnse.KbankApiKeyResponse
import com.dalrevio.mobile.epod.api.resposnse.LoginResponse
import com.dalrevio.mobile.epod.api.resposnse.ReasonResponse
import com.dalrevio.mobile.epod.api.resposnse.ReturnResponse
import com.dalrevio.mobile.epod.api.resposnse.UpdateResponse
import com.dalrevio.mobile.epod.api.resposnse.VersionResponse
import com.dalrevio.mobile.epod.model.request.BillCancel
import com.dalrevio.mobile.epod.model.request.BillConfirm
import com.dalrevio.mobile.epod.model.request.BillEdit
import com.dalrevio.mobile.epod.model.request.CheckDevice
import com.dalrevio.mobile.epod.model.request.ConfirmJob
import com.dalrevio.mobile.epod.model.request.CreateCodQrCodeByKbank
import com.dalrevio.mobile.epod.model.request.GetBillBooking
import com.dalrevio.mobile.epod.model.request.Login
import com.dalrevio.mobile.epod.model.request.PaymentCodByQrCode
import com.dalrevio.mobile.epod.model.request.PaymentCodCash
import com.dalrevio.mobile.epod.model.request.SaveLog
import com.dalrevio.mobile.epod.model.request.UpdateDeliveryFail
import com.dalrevio.mobile.epod.model.request.UpdateDeliverySuccess
import com.dalrevio.mobile.epod.model.request.UpdateLocation
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit generates the implementation at runtime, so every annotation value here must be a
 * compile-time constant, which is why URL holds them as const val.
 */
interface API {

    // Application
    @GET(URL.GET_VERSION)
    fun checkVersion(): Call<VersionResponse>

    /**
     * A GET with no parameters, so every call requests the same resource with nothing supplied by
     * the caller.
     */
    @GET(URL.GET_REASON)
    fun reason() : Call<ReasonResponse>

    @POST(URL.SAVE_LOG)
    fun saveLog(@Body saveLog: SaveLog): Call<ReturnResponse>

    @POST(URL.CHECK_DEVICE)
    fun checkDevice(@Body checkDevice: CheckDevice): Call<ReturnResponse>

    // Login
    @POST(URL.LOGIN)
    fun login(@Body login: Login): Call<LoginResponse>

    // User
    @POST(URL.UPDATE_LOCATION)
    fun updateLocation(@Body updateLocation: UpdateLocation): Call<ReturnResponse>

    // Job
    @POST(URL.GET_JOB)
    fun scanJob(@Body job: Job): Call<GetJobResponse>

    /**
     * Sends the same Job body as scanJob but to the GetJobMV path and parses into the same
     * GetJobResponse, so callers can switch between the two without changing types.
     */
    @POST(URL.GET_JOB_MV)
    fun getJobMV(@Body job: Job): Call<GetJobResponse>

    /**
     * Reuses the Job request body yet parses a JobFuelResponse, so one Job object can serve all
     * three job lookups.
     */
    @POST(URL.JOB_FUEL)
    fun jobFuel(@Body job: Job): Call<JobFuelResponse>

    @POST(URL.CONFIRM_JOB)
    fun confirmJob(@Body confirmJob: ConfirmJob): Call<ReturnResponse>

    @POST(URL.JOB_FINISH)
    fun jobFinish(@Body jobFinish: JobFinish): Call<JobFinishResponse>

    // Bill
    @POST(URL.BILL_CONFIRM)
    fun billConfirm(@Body billConfirm: BillConfirm): Call<ReturnResponse>

    @POST(URL.BILL_CANCEL)
    fun billCancel(@Body billCancel: BillCancel): Call<ReturnResponse>

    /**
     * Success and fail both parse into UpdateResponse, though each posts its own request type to a
     * separate path.
     */
    @POST(URL.UPDATE_DELIVERY_SUCCESS)
    fun updateDeliverySuccess(@Body updateDeliverySuccess: UpdateDeliverySuccess): Call<UpdateResponse>

    @POST(URL.UPDATE_DELIVERY_FAIL)
    fun updateDeliveryFail(@Body updateDeliveryFail: UpdateDeliveryFail): Call<UpdateResponse>

    @POST(URL.BILL_BOOKING)
    fun billBooking(@Body getBillBooking: GetBillBooking): Call<BillBookingResponse>

    @POST(URL.APPROVE_EDIT_BILL)
    fun approveBillEdit(@Body billEdit: BillEdit): Call<ReturnResponse>

    // COD
    @GET(URL.KBANK_API_KEY)
    fun getKbankApiKey(): Call<KbankApiKeyResponse>

    /**
     * Posts to the QR-creation path but parses only the shared ReturnResponse, so any QR data the
     * caller needs must come through that type.
     */
    @POST(URL.CREATE_COD_QRCODE_BY_KBANK)
    fun createCodQrCodeByKbank(@Body createCodQrCodeByKbank: CreateCodQrCodeByKbank): Call<ReturnResponse>

    @POST(URL.PAYMENT_COD_QRCODE_BY_KBANK)
    fun paymentCodQrCode(@Body paymentCodByQrCode: PaymentCodByQrCode): Call<ReturnResponse>

    @POST(URL.PAYMENT_COD_CASH)
    fun paymentCodCash(@Body paymentCodCash: PaymentCodCash): Call<ReturnResponse>

    /**
     * Fetches settlement-bill data into a dedicated response type, while createSettlement and
     * updateSettlement below parse only ReturnResponse.
     */
    @POST(URL.GET_SETTLEMENT_BILL)
    fun getSettlementBill(@Body getSettlementBill: GetSettlementBill): Call<GetSettlementBillResponse>

    @POST(URL.CREATE_SETTLEMENT)
    fun createSettlement(@Body createSettlement: CreateSettlement): Call<ReturnResponse>

    @POST(URL.GET_SETTLEMENT)
    fun getSettlement(@Body getSettlement: GetSettlement): Call<GetSettlementResponse>

    @POST(URL.UPDATE_STATUS_SETTLEMENT)
    fun updateSettlement(@Body updateSettlement: UpdateSettlement): Call<ReturnResponse>
}
