/*
 * Gson request body keyed by username, where job_no and vehicle_id become empty strings if a
 * caller leaves them out.
 */
package com.dalrevio.mobile.epod.api.request

import com.google.gson.annotations.SerializedName

data class Job(
    @SerializedName("job_no")
    val jobNo: String = "",
    @SerializedName("vehicle_id")
    val vehicleId: String = "",
    @SerializedName("username")
    val username: String
)
