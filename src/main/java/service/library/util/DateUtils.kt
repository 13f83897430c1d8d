/*
 * Provides two date helpers. The first stamps the current time in the default locale. The second
 * parses "MM/dd/yyyy hh:mm:ss a" strings into Thai display dates, falling back to a US-locale
 * parse and finally to a plain Gregorian format.
 */
package service.library.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

 class DateUtils {
    companion object {
        fun getSendDatetime(): String {
            val dateTime = Calendar.getInstance()
            // Uses the device's default locale and time zone.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
            return formatter.format(dateTime.time)
        }

        // Formats the date as "day month year" with Thai month abbreviations and the Buddhist-era year.
        @Throws(ParseException::class)
        fun convertDate(date: String): String {
            val sMonth = arrayOf("ม.ค", "ก.พ", "มี.ค", "เม.ย", "พ.ค", "มิ.ย", "ก.ค", "ส.ค", "ก.ย", "ต.ค", "พ.ย", "ธ.ค")
            return try {
                // The first attempt uses the default locale, so the AM/PM marker in the input must
                // match that locale.
                val formatter = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a")
                val parsedDate = formatter.parse(date)
                val cal = Calendar.getInstance()
                cal.time = parsedDate
                // Example: "03/15/2020 02:30:00 PM" gives day 15, the third array entry (month
                // index 2), and year 2020 + 543 = 2563.
                String.format("%s %s %s", cal.get(Calendar.DATE), sMonth[cal.get(Calendar.MONTH)],
                        cal.get(Calendar.YEAR) + 543)
            } catch (e: ParseException) {
                try {
                    // The US locale lets English "AM"/"PM" markers parse on devices set to other
                    // languages.
                    val formatter = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
                    val parsedDate = formatter.parse(date)
                    val cal = Calendar.getInstance()
                    cal.time = parsedDate
                    String.format("%s %s %s", cal.get(Calendar.DATE), sMonth[cal.get(Calendar.MONTH)],
                            cal.get(Calendar.YEAR) + 543)
                } catch (e2: Exception) {
                    e.printStackTrace()
                    // Repeats the US-locale parse and returns "dd/MM/yyyy" with the Gregorian
                    // year. If that parse also fails, the ParseException reaches the caller.
                    val parser = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
                    val formatter = SimpleDateFormat("dd/MM/yyyy")
                    formatter.format(parser.parse(date))
                }
            }
        }
    }
}
