/*
 * Declares a Retrofit POST endpoint that creates a QR order, sending the key as a header and the
 * order fields as query parameters.
 */
package com.mellator.qr.api

import com.mellator.qr.api.model.GenerateQrResponse
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface KbankApi {
    /**
     * Callers must pass apiKey, amount, description and referenceOrder; the JSON content type, THB
     * currency and qr source type are defaulted.
     */
    @POST("qr/v2/order")
    fun generateQR(
        @Header("Content-Type") contentType: String = "application/json",
        @Header("x-api-key") apiKey: String,
        @Query("amount") amount: String,
        @Query("currency") currency: String = "THB",
        @Query("description") description: String,
        @Query("source_type") sourceType: String = "qr",
        @Query("reference_order") referenceOrder: String
    ): Call<GenerateQrResponse>
}
