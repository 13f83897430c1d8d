/*
 * Gson request body with only the user_driver field, the same shape as GetSettlement.
 */
package com.dalrevio.mobile.epod.api.request

import com.google.gson.annotations.SerializedName

data class GetSettlementBill(
    @SerializedName("user_driver")
    val user: String
)
