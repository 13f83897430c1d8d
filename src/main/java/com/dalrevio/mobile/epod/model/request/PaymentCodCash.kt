/*
 * Records a cash COD payment for a bill and job, with the same driver fields that the QR creation
 * request carries.
 */
package com.dalrevio.mobile.epod.model.request

import com.google.gson.annotations.SerializedName

data class PaymentCodCash(
    @SerializedName("bill_no") val billNo: String,
    @SerializedName("cod_amount") val codAmount: String,
    @SerializedName("job_no") val jobNo: String,
    @SerializedName("imei") val imei: String,
    @SerializedName("driver_username") val driverUsername: String,
    @SerializedName("driver_id") val driverId: String,
    @SerializedName("driver_name") val driverName: String,
    @SerializedName("driver_license") val driverLicense: String
)
