/*
 * Names the three SQLite tables that Command creates.
 */
package com.dalrevio.mobile.epod.database.bill

class Table {

    companion object {

        internal val BILL = "BILL"
        internal val IMAGE = "UPLOAD_IMAGE"
        internal val BILL_PRODUCT = "BILL_PRODUCT"
    }
}
