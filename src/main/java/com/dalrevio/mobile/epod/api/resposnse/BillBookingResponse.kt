/*
 * Bill booking reply: shared return fields plus a list of BillBooking entries.
 */
package com.dalrevio.mobile.epod.api.resposnse

import com.dalrevio.mobile.epod.model.BillBooking

class BillBookingResponse : ReturnResponse() {

    val bill_list = ArrayList<BillBooking>()

}
