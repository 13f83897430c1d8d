/*
 * Job confirmation request; Gson writes each field under its SerializedName key, and vehicle id
 * and phone number default to empty strings when omitted.
 */
package com.dalrevio.mobile.epod.model.request

import com.google.gson.annotations.SerializedName

data class ConfirmJob(
    @SerializedName("employee_id")
    val employeeId: String,
    @SerializedName("job_no")
    val jobNo: String,
    @SerializedName("vehicle_id")
    val vehicleId: String = "",
    @SerializedName("phone_number")
    val phoneNumber: String = ""
)
