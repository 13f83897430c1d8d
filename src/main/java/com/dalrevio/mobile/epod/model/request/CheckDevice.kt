/*
 * Wraps a single device id string for a device check request.
 */
package com.dalrevio.mobile.epod.model.request

data class CheckDevice(
    val device_id: String
)
