/*
 * Job finish reply: the return fields plus an isClose flag, false unless set.
 */
package com.dalrevio.mobile.epod.api.resposnse

class JobFinishResponse : ReturnResponse() {

    var isClose: Boolean = false

}
