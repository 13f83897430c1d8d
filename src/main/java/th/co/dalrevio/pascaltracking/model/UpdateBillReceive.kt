/*
 * One scanned barcode of a bill; TruckManifestBill.bill creates these with update_success false.
 */
package th.co.dalrevio.pascaltracking.model

data class UpdateBillReceive(
        val bill_no: String,
        val bill_barcode: String,
        val update_success: Boolean
)
