/*
 * Keeps reason records in a local SQLite database named MASTER_DATA through SQLiteOpenHelper.
 * onCreate builds the REASON table on first open, and onUpgrade drops and rebuilds it when the
 * version rises. Callers add rows with insertReason, can test a reason_id first with
 * duplicateReason, and read rows back with getReason. Each method opens the database itself and
 * closes it before returning, so no connection is held between calls.
 */
package com.dalrevio.mobile.epod.database.master

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.dalrevio.mobile.epod.database.ConvertData
import com.dalrevio.mobile.epod.model.Reason

class MasterData constructor(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(database: SQLiteDatabase) {

        database.execSQL(Command.CREATE_TABLE_REASON)
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        // A version change discards every stored reason instead of migrating it; the table comes
        // back empty.
        database.execSQL("DROP TABLE IF EXISTS " + Table.REASON)
        onCreate(database)
    }

    fun insertReason(reason: Reason) {

        val db = writableDatabase
        val values = ContentValues()
        values.put(Columns.REASON_ID, reason.reason_id)
        values.put(Columns.REASON_DESCRIPTION, reason.reason_description)
        values.put(Columns.REASON_CONTACT, reason.reason_contact)

        // The table puts no unique constraint on reason_id, so the same id can be stored twice
        // unless the caller checks duplicateReason first.
        db.insert(Table.REASON, null, values)

        db.close()
    }

    fun duplicateReason(reason_id: String): Boolean {

        var duplicate = false
        val db = writableDatabase
        val execute =
            "SELECT  * FROM " + Table.REASON +
                    " WHERE " + Columns.REASON_ID + " = ?"

        // The id is bound to the ? placeholder, not joined into the SQL text.
        val cursor = db.rawQuery(execute, arrayOf(reason_id))
        if (cursor != null && cursor.moveToFirst()) {
            duplicate = true
        }
        cursor.close()
        db.close()

        return duplicate
    }

    fun getReason() : ArrayList<Reason> {
        val db = readableDatabase
        val reasonList = ArrayList<Reason>()

        // GROUP BY returns one row per reason_id, so two stored rows with id R1 give one Reason;
        // its other columns come from a row of that group that SQLite picks.
        val selectQuery = ("SELECT  * FROM "       + Table.REASON    +
                " GROUP BY " + Columns.REASON_ID   +
                " ORDER BY " + Columns.REASON_ID   + " ASC ")
        val cursor = db.rawQuery(selectQuery, null)

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // ConvertData builds each Reason from the current cursor row.
                val reason = ConvertData.to(cursor, Reason::class.java)
                reasonList.add(reason)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()

        return reasonList
    }

    companion object {

        /**
         * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open, which
         * wipes the REASON table.
         */
        private const val DATABASE_NAME = "MASTER_DATA"
        private const val DATABASE_VERSION = 1
    }
}
