/*
 * Holds the QR order reply that Gson fills from JSON, mapping each snake_case or reserved key,
 * such as object, to a Kotlin property through its serialized name.
 */
package com.mellator.qr.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson does not call this constructor, so a key missing from the JSON leaves its property null
 * despite the non-null type; metadata and additional_data arrive as generic Gson maps or lists.
 */
data class GenerateQrResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("object")
    val objectType: String,
    @SerializedName("created")
    val created: String,
    @SerializedName("livemode")
    val liveMode: Boolean,
    @SerializedName("amount")
    val amount: Float,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("customer")
    val customer: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("metadata")
    val metadata: Any,
    @SerializedName("status")
    val status: String,
    @SerializedName("reference_order")
    val referenceOrder: String,
    @SerializedName("source_type")
    val source_type: String,
    @SerializedName("additional_data")
    val additionalData: Any,
    @SerializedName("failure_code")
    val failureCode: String,
    @SerializedName("failure_message")
    val failure_message: String,
    @SerializedName("expire_time_seconds")
    val expireTimeSeconds: Int,
)
