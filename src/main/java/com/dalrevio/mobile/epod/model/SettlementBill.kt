/*
 * Settlement record read by Gson, which maps the JSON keys id, bill_no, pay_date and cod_amount
 * onto these read-only properties.
 */
package com.dalrevio.mobile.epod.model

import com.google.gson.annotations.SerializedName

class SettlementBill {
    @SerializedName("id")
    val id : String = ""

    @SerializedName("bill_no")
    val billNo : String = ""

    @SerializedName("pay_date")
    val payDate : String = ""

    @SerializedName("cod_amount")
    val codAmount : String = ""
}
