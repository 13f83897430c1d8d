/*
 * Retrofit interface with two POST calls, one fetching a truck manifest's bills and one sending
 * received bills, each taking its request object as the body and returning a Call to execute or
 * enqueue.
 */
package th.co.dalrevio.pascaltracking.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

import th.co.dalrevio.pascaltracking.model.request.RequestTruckManifestGetBill
import th.co.dalrevio.pascaltracking.model.request.RequestUpdateBillReceive
import th.co.dalrevio.pascaltracking.model.response.ResponseTruckManifestGetBill
import th.co.dalrevio.pascaltracking.model.response.ResponseUpdateBillReceive

interface API {
    /**
     * The URL constants are full addresses, which Retrofit uses as given instead of joining them
     * to a base URL.
     */
    @POST(URL.TRUCKMANIFEST_GETBILL)
    fun getBill(@Body requestTruckManifestGetBill: RequestTruckManifestGetBill): Call<ResponseTruckManifestGetBill>

    @POST(URL.TRACK_RECEIVE)
    fun billReceive(@Body requestBillReceive: RequestUpdateBillReceive): Call<ResponseUpdateBillReceive>
}
