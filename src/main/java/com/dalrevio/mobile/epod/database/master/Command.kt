/*
 * Builds the CREATE TABLE statement for REASON from the names in Table and Columns, and
 * MasterData.onCreate runs it. The ids column is an autoincrementing integer primary key, so
 * inserts leave it out and SQLite fills it.
 */
package com.dalrevio.mobile.epod.database.master

class Command {

    companion object {

        /**
         * Create table REASON
         */
        internal val CREATE_TABLE_REASON = "" +
                "CREATE TABLE " + Table.REASON + "( "                   +
                Columns.IDS              + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.REASON_ID            + " pending_type_i TEXT(100), "  +
                Columns.REASON_DESCRIPTION   + " TEXT(100), "                  +
                Columns.REASON_CONTACT       + " TEXT(1300))"
    }
}
