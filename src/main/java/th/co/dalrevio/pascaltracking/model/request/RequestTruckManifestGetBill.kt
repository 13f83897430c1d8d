/*
 * Data holder for a single truck manifest number sent in a get-bill request.
 */
package th.co.dalrevio.pascaltracking.model.request

data class RequestTruckManifestGetBill(
    val trackmanifest_no : String
)
