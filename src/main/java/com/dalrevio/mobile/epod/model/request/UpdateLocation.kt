/*
 * Request body holding employee_id, latitude, longitude, battery, amount_pod, amount_pup and
 * device_id, all as strings.
 */
package com.dalrevio.mobile.epod.model.request

data class UpdateLocation(
    val employee_id: String,
    val latitude: String,
    val longitude: String,
    val battery: String,
    val amount_pod: String,
    val amount_pup: String,
    val device_id: String
)
