/*
 * Login reply whose property names double as JSON keys; user_type defaults to 1.
 */
package com.dalrevio.mobile.epod.api.resposnse

class LoginResponse : ReturnResponse() {
    var status = ""
    var employee_id = ""
    var employee_name = ""
    var license_vehicle = ""
    var route = ""
    var user_type = 1
}
