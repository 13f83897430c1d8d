package com.dalrevio.mobile.epod.database

import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Turns the cursor's current row into a model object.
 */
object ConvertData {

    /**
     * Each column goes to the field of the same name as a String, NULL as "". Columns without a
     * field are skipped. Classes without a no-argument constructor (Image, JobDetail) are made
     * without their initialisers, so their String fields that no column fills are set to "".
     */
    fun <T> to(cursor: Cursor, type: Class<T>): T {
        val row = JsonObject()
        for (i in 0 until cursor.columnCount) {
            row.addProperty(cursor.getColumnName(i), cursor.getString(i) ?: "")
        }
        val item = Gson().fromJson(row, type)
        for (field in type.declaredFields) {
            if (field.type == String::class.java) {
                field.isAccessible = true
                if (field.get(item) == null) field.set(item, "")
            }
        }
        return item
    }
}
