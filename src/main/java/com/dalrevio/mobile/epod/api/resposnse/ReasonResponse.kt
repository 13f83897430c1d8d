/*
 * Reason list reply; BaseApplication stores each new Reason from reason_list in MasterData.
 */
package com.dalrevio.mobile.epod.api.resposnse

import com.dalrevio.mobile.epod.model.Reason

class ReasonResponse : ReturnResponse() {

    var reason_list = ArrayList<Reason>()

}
