/*
 * Holds one reason record: ids, reason_id, its description and contact text.
 */
package com.dalrevio.mobile.epod.model

class Reason {
    var ids: String = ""
    var reason_id: String = ""
    var reason_description: String = ""
    var reason_contact: String = ""
}
