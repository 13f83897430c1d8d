/*
 * Finds outgoing calls to a phone number in the device call log and returns the duration of a
 * matching call made at or after a given time, formatted as HH:mm:ss. Dashes are removed from the
 * number before it is matched exactly against the log. callDatetime must parse as yyyy-MM-dd
 * HH:mm. No match gives 00:00:00, and any exception gives an empty string.
 */
package com.dalrevio.mobile.epod.utils

import android.content.Context
import android.provider.CallLog

import java.text.SimpleDateFormat
import java.util.Date

object CallUtils {

    fun getCallDuration(context: Context, phoneNumber: String, callDatetime: String): String {
        try {

            var result = ""
            val duration = "00:00:00"

            val projection = arrayOf(
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION
            )

            val selection = CallLog.Calls.NUMBER + "=?"

            val selectionArgs = arrayOf(phoneNumber.replace("-", "").trim())

            val cursor = context.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                projection, selection, selectionArgs, null
            )

            // use closes the cursor when the loop ends or throws; a null cursor skips straight to
            // the default.
            cursor?.use {
                while (cursor.moveToNext()) {
                    val call_type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))
                    val call_date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))
                    val call_duration =
                        cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION))

                    val convert_date = Date(call_date)

                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    val dateBillOut = simpleDateFormat.parse(callDatetime)

                    // Each qualifying row overwrites result, so the matching row the cursor
                    // returns last wins. For example, 3725 seconds gives 1 hour, 2 minutes and 5
                    // seconds, which is "01:02:05".
                    if (call_type == CallLog.Calls.OUTGOING_TYPE && convert_date >= dateBillOut) {
                        val hours = call_duration / 3600
                        val minutes = (call_duration % 3600) / 60
                        val seconds = call_duration % 60
                        result = String.format("%02d:%02d:%02d", hours, minutes, seconds)
                    }
                }
            }

            return if (result.isNotEmpty()) result else duration
        } catch (e: Exception) {
            return ""
        }

    }

}
