/*
 * Gson request body for creating a settlement, carrying the driver user, the amount as a string
 * and a bill list.
 */
package com.dalrevio.mobile.epod.api.request

import com.google.gson.annotations.SerializedName
import com.dalrevio.mobile.epod.model.SettlementBill

data class CreateSettlement(
    @SerializedName("user_driver")
    val user: String,
    @SerializedName("settlement_amount")
    val settlementAmount: String,
    @SerializedName("bill_list")
    val billList: ArrayList<SettlementBill>
)
