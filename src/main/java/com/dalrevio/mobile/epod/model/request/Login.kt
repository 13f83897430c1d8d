/*
 * Login request; with no annotations, Gson uses the property names as keys.
 */
package com.dalrevio.mobile.epod.model.request

data class Login (
    val username: String,
    val password: String,
    val device_id: String,
    val device_token: String
)
