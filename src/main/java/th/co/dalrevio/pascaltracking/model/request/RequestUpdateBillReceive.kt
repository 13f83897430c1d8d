/*
 * Plain class, not a data class, so it has no generated equals or copy; it carries the user,
 * vehicle, two site values and the bills to update.
 */
package th.co.dalrevio.pascaltracking.model.request

import th.co.dalrevio.pascaltracking.model.UpdateBillReceive

class RequestUpdateBillReceive(
    val username : String,
    val vehicle_license : String,
    val truckmanifest_site : String,
    val user_site : String,
    val bill_list : ArrayList<UpdateBillReceive>
)
