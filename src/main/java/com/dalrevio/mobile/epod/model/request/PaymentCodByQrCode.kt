/*
 * Request body that pays a COD bill by QR code.
 */
package com.dalrevio.mobile.epod.model.request

import com.google.gson.annotations.SerializedName

/**
 * qrCode is sent under the key qrcode_id.
 */
data class PaymentCodByQrCode(
    @SerializedName("bill_no") val billNo: String,
    @SerializedName("qrcode_id") val qrCode: String
)
