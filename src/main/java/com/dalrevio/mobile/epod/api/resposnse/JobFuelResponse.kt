/*
 * Job fuel reply with job number, fuel status and fuel amount as strings; it extends
 * ResponseReturn, not the ReturnResponse base.
 */
package com.dalrevio.mobile.epod.api.resposnse

import com.google.gson.annotations.SerializedName
import th.co.dalrevio.pascaltracking.model.response.ResponseReturn

class JobFuelResponse : ResponseReturn() {

    @SerializedName("job_no") var jobNo = ""
    @SerializedName("fuel_status") var fuelStatus = ""
    @SerializedName("fuel_amount") var fuelAmount = ""

}
