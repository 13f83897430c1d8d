/*
 * Gson request body with username, job number, finish date and vehicle id, all required; the date
 * goes out as whatever string the caller formats.
 */
package com.dalrevio.mobile.epod.api.request

import com.google.gson.annotations.SerializedName

data class JobFinish(
    @SerializedName("username")
    val username: String,

    @SerializedName("job_no")
    val jobNo: String,

    @SerializedName("finish_date")
    val finishDate: String,

    @SerializedName("vehicle_id")
    val vehicleId: String
)
