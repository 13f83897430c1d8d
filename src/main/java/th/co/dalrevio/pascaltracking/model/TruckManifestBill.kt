/*
 * Tracks scanning of one bill's boxes: generateBillItem builds bill_items, receive marks boxes
 * scanned, and bill collects the scanned barcodes.
 */
package th.co.dalrevio.pascaltracking.model

class TruckManifestBill {
    var receive_amount = 0
    var bill_no = ""
    var bill_date = ""
    var bill_amount = ""
    var bill_items = HashMap<String, ScanQR>()

    // Creates one unscanned item per box, keyed by the box number padded to three digits
    fun generateBillItem() {
        // For bill_amount "12" the keys run "001" to "012"; from 1000 up they are unpadded.
        for (i in 1..bill_amount.toInt()) {
            if (i < 10) {
                bill_items["00$i"] = ScanQR()
            } else if (i < 100) {
                bill_items["0$i"] = ScanQR()
            } else {
                bill_items["$i"] = ScanQR()
            }
        }
    }

    /**
     * box must already be a key, or the !! throws; a repeat scan returns false, so each box is
     * counted once.
     */
    fun receive(box: String, barcode: String): Boolean {
        val scanQR = bill_items[box]
        return if (scanQR!!.isScan) {
            false
        } else {
            scanQR.isScan = true
            scanQR.barcode = barcode

            receive_amount += 1
            true
        }
    }

    /**
     * Holds only scanned items, each with update_success false, in HashMap iteration order.
     */
    val bill: ArrayList<UpdateBillReceive>
        get() {
            val response = ArrayList<UpdateBillReceive>()
            for (bill in this.bill_items.entries) {
                if (bill.value.isScan) {
                    response.add(UpdateBillReceive(bill_no, bill.value.barcode, false))
                }
            }
            return response
        }
}
