/*
 * Checks the library's static helpers on the plain JVM, without the Robolectric runner, by
 * comparing each input with its expected output.
 */
package service.library

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import service.library.connection.helper.JsonConverter
import service.library.util.DateUtils
import service.library.util.FormatUtils
import service.library.util.ValidateUtils

/** The rules of the library's utilities. */
class UtilsTest {

    /**
     * Target type for JsonConverter; its property names match the JSON keys.
     */
    class Answer {
        var return_code = 0
        var items: List<String>? = null
    }

    @Test
    fun validateUtils() {
        assertTrue(ValidateUtils.isEmpty(null as String?))
        assertTrue(ValidateUtils.isEmpty(""))
        // A single space does not count as empty.
        assertFalse(ValidateUtils.isEmpty(" "))
        assertTrue(ValidateUtils.isEmpty(arrayListOf<String>()))
        assertTrue(ValidateUtils.isEmail("a.b@mail.co"))
        assertFalse(ValidateUtils.isEmail("@mail.co"))
        assertFalse(ValidateUtils.isEmail("ab@mailco"))
        assertFalse(ValidateUtils.isEmail("ab@mail."))
        // Spaces and dots are dropped and the digits read, so " 3.1.3 " gives 313. Text that is
        // not a number gives 0.
        assertEquals(313, ValidateUtils.parseInteger(" 3.1.3 "))
        assertEquals(0, ValidateUtils.parseInteger("3a"))
        assertTrue(ValidateUtils.isNegative(-0.5))
        // Zero does not count as negative.
        assertFalse(ValidateUtils.isNegative(0))
    }

    @Test
    fun dateUtilsGivesThaiMonthAndBuddhistYear() {
        // The input is month/day/year with 12-hour time. The output is the day, the short Thai
        // month, and the year plus 543.
        assertEquals("5 ม.ค 2570", DateUtils.convertDate("01/05/2027 09:30:00 AM"))
        assertEquals("31 ธ.ค 2569", DateUtils.convertDate("12/31/2026 11:59:59 PM"))
    }

    @Test
    fun formatUtilsGroupsThousandsAndKeepsWhatItCannotRead() {
        // The fraction is dropped and thousands are grouped with commas. Already grouped input is
        // read back, and unreadable text is returned as is.
        assertEquals("1,234,567", FormatUtils.formatBalance("1234567.4"))
        assertEquals("1,500", FormatUtils.formatBalance("1,500"))
        assertEquals("n/a", FormatUtils.formatBalance("n/a"))
    }

    @Test
    fun jsonConverterReadsTheJsonInsideAnXmlAnswer() {
        // Only the text inside the outer tag is read as JSON, and return_code is still read even
        // though the array value is missing.
        val answer = JsonConverter.formXML("<string xmlns=\"x\">{\"return_code\":1,\"array\":}</string>", Answer::class.java)
        assertEquals(1, answer.return_code)
        val list = JsonConverter.formXML("<a>{\"return_code\":2,\"items\":[\"x\",\"y\"]}</a>", Answer::class.java)
        assertEquals(listOf("x", "y"), list.items)
    }
}
