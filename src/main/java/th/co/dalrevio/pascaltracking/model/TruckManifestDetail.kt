/*
 * Immutable data class holding one truck manifest's number, site and date.
 */
package th.co.dalrevio.pascaltracking.model

data class TruckManifestDetail(
        val truckmanifest_no: String,
        val site_code: String,
        val site_name: String,
        val truckmanifest_date: String
)
