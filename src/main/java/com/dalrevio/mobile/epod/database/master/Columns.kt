/*
 * Column names for the REASON table, shared by the table creation SQL in Command and the queries
 * in MasterData.
 */
package com.dalrevio.mobile.epod.database.master

class Columns {

    companion object {

        internal val IDS              = "ids"

        internal val REASON_ID          = "reason_id"
        internal val REASON_DESCRIPTION = "reason_description"
        internal val REASON_CONTACT     = "reason_contact"
    }
}
