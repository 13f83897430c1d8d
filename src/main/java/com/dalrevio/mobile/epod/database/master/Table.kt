/*
 * Holds the REASON table name used by Command and MasterData.
 */
package com.dalrevio.mobile.epod.database.master

class Table {

    companion object {

        /**
         * Table Reason
         */
        internal val REASON = "REASON"
    }
}
