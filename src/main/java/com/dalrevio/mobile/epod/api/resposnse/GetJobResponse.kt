/*
 * Get-job reply: a list of nested Job records and a list of JobBill entries, keyed by
 * @SerializedName, beside the ReturnResponse code and description.
 */
package com.dalrevio.mobile.epod.api.resposnse

import com.google.gson.annotations.SerializedName
import com.dalrevio.mobile.epod.model.JobBill
import java.io.Serializable

class GetJobResponse : ReturnResponse() {

    @SerializedName("jobs")
    val jobs = ArrayList<Job>()
    @SerializedName("bill_list")
    var bills = ArrayList<JobBill>()

    class Job : Serializable {

        @SerializedName("status")
        var status: Int = 0
            // Gson fills status by reflection, and the private setter keeps other code from
            // changing it.
            private set
        @SerializedName("job_no")
        val jobNo: String = ""
        @SerializedName("job_date")
        val jobDate: String = ""
        @SerializedName("vehicle_licence")
        val vehicleLicence: String = ""
        @SerializedName("driver_1")
        val driver1: String = ""
        @SerializedName("driver_2")
        val driver2: String = ""
    }

}
