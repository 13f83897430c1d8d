/*
 * Immutable data class with the username, vehicle license and user site.
 */
package th.co.dalrevio.pascaltracking.model

data class UserScan(
        val username: String,
        val vehicle_license: String,
        val user_site: String
)
