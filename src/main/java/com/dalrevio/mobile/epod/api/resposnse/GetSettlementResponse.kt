/*
 * Single settlement reply: its id, number, creation date and amount, all kept as strings, plus the
 * SettlementBill entries listed under "bill_list".
 */
package com.dalrevio.mobile.epod.api.resposnse

import com.google.gson.annotations.SerializedName
import com.dalrevio.mobile.epod.model.SettlementBill

class GetSettlementResponse : ReturnResponse() {
    @SerializedName("id")
    val id = ""
    @SerializedName("settlement_no")
    val settlementNo = ""
    @SerializedName("create_date")
    val createDate = ""
    @SerializedName("settlement_amount")
    val settlementAmount = ""
    @SerializedName("bill_list")
    val billList = ArrayList<SettlementBill>()
}
