/*
 * Gson request body naming a settlement by settlement_no, with the updating user and an image
 * name.
 */
package com.dalrevio.mobile.epod.api.request

import com.google.gson.annotations.SerializedName

/**
 * A caller that passes no status sends the string "1".
 */
data class UpdateSettlement(
    @SerializedName("settlement_no")
    val settlementNo: String,
    @SerializedName("status")
    val status: String = "1",
    @SerializedName("user_update")
    val userUpdate: String,
    @SerializedName("image_name")
    val imageName: String
)
