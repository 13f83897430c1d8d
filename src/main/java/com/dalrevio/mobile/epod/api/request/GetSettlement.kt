/*
 * Gson request body with a single field, the driver user, sent as user_driver.
 */
package com.dalrevio.mobile.epod.api.request

import com.google.gson.annotations.SerializedName

data class GetSettlement(
    @SerializedName("user_driver")
    val user: String
)
