/*
 * Request body that ties a COD bill and job to the driver's identity and a generated QR result.
 * Gson writes each field under the snake_case key given in its annotation.
 */
package com.dalrevio.mobile.epod.model.request

import com.google.gson.annotations.SerializedName
import com.mellator.qr.api.model.GenerateQrResponse

/**
 * The qrCode key stays camelCase, unlike every other key here.
 */
data class CreateCodQrCodeByKbank(
    @SerializedName("bill_no") val billNo: String,
    @SerializedName("job_no") val jobNo: String,
    @SerializedName("imei") val imei: String,
    @SerializedName("driver_username") val driverUsername: String,
    @SerializedName("driver_id") val driverId: String,
    @SerializedName("driver_name") val driverName: String,
    @SerializedName("driver_license") val driverLicense: String,
    @SerializedName("qrCode") val qrCode: GenerateQrResponse
)
