/*
 * Update reply carrying a single data string beside the return fields.
 */
package com.dalrevio.mobile.epod.api.resposnse

class UpdateResponse : ReturnResponse() {

    var data=""
}
