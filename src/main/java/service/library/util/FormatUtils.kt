/*
 * Formats numeric strings with thousands separators and no decimals.
 */
package service.library.util

import java.text.DecimalFormat

class FormatUtils {
    companion object {
        internal val pointFormat = DecimalFormat("###,###,##0")

        fun formatBalance(balance: String): String {
            try {
                // Commas are stripped before parsing, so "1,234.6" becomes "1,235".
                val value = balance.replace(",", "").toDouble()
                return pointFormat.format(value)
            } catch (e: Exception) {
            }

            // Any input that cannot be parsed comes back unchanged.
            return balance
        }
    }

}
