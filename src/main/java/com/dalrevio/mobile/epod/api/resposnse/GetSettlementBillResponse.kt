/*
 * Settlement bill reply: the return code and description plus the SettlementBill entries under
 * "bill_list".
 */
package com.dalrevio.mobile.epod.api.resposnse

import com.google.gson.annotations.SerializedName
import com.dalrevio.mobile.epod.model.SettlementBill

class GetSettlementBillResponse : ReturnResponse() {

    @SerializedName("bill_list")
    val billList = ArrayList<SettlementBill>()
}
