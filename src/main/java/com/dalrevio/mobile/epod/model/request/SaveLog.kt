/*
 * Log upload tagged with a user and an app version; error_list maps each key to a list of strings.
 */
package com.dalrevio.mobile.epod.model.request

import java.util.ArrayList
import java.util.HashMap

data class SaveLog (
    val username: String,
    val name: String,
    val version: String,
    val error_list: HashMap<String, ArrayList<String>>
)
