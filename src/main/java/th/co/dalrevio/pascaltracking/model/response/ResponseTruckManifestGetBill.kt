/*
 * Response pairing one TruckManifestDetail with its bill list. As a data class, its equals and
 * toString use only detail and bill_list, not the inherited return fields.
 */
package th.co.dalrevio.pascaltracking.model.response

import th.co.dalrevio.pascaltracking.model.TruckManifestBill
import th.co.dalrevio.pascaltracking.model.TruckManifestDetail

data class ResponseTruckManifestGetBill(
    val detail: TruckManifestDetail,
    val bill_list : ArrayList<TruckManifestBill>
) : ResponseReturn()
