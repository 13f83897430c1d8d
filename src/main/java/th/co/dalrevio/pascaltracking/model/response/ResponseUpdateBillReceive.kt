/*
 * Response carrying a result per bill. Data-class equality ignores the return fields inherited
 * from ResponseReturn.
 */
package th.co.dalrevio.pascaltracking.model.response

import th.co.dalrevio.pascaltracking.model.UpdateBillReceive

data class ResponseUpdateBillReceive (
    val bill_list : ArrayList<UpdateBillReceive>
) : ResponseReturn()
