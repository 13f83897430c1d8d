/*
 * Base for replies: return_code, checked against Status.SUCCESS, and return_description text.
 */
package com.dalrevio.mobile.epod.api.resposnse

import java.io.Serializable

open class ReturnResponse : Serializable {

    var return_code: Int = 0
    var return_description = ""

}
