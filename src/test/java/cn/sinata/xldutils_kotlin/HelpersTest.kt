/*
 * Exercises the library helpers. SPUtils values stored with chained puts are read back by type,
 * LengthFilter counts characters by width, one fixed calendar time is formatted as a date, a time
 * and a clock time, and mobile numbers are validated.
 */
package cn.sinata.xldutils_kotlin

import android.text.SpannedString
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import cn.sinata.xldutils_kotlin.helpers.LengthFilter
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.ValidateUtils
import cn.sinata.xldutils_kotlin.helpers.formatDate
import cn.sinata.xldutils_kotlin.helpers.formatTime
import cn.sinata.xldutils_kotlin.helpers.toClockTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun spUtilsKeepsEachType() {
        // A null value reads back as an empty string, and a removed boolean falls back to false or
        // to the default given.
        SPUtils.instance().put("id", 7).put("login", true).put("phone", "13800138000").put("name", null).commit()
        val sp = SPUtils.instance()
        assertEquals(7, sp.getInt("id"))
        assertTrue(sp.getBoolean("login"))
        assertEquals("13800138000", sp.getString("phone"))
        assertEquals("", sp.getString("name"))
        sp.remove("login").commit()
        assertFalse(sp.getBoolean("login"))
        assertTrue(sp.getBoolean("login", true))
    }

    @Test
    fun lengthFilterCountsChineseAsTwoAndLeavesOutTheReplacedText() {
        val filter = LengthFilter(4)
        // The destination ab counts 2 and 中 counts 2, so only 中 fits within the limit of 4 and c
        // is dropped.
        assertEquals("中", filter.filter("中c", 0, 2, SpannedString("ab"), 2, 2).toString())
        // "中" is selected and replaced by "cd": the result "abcd" fits
        assertEquals("cd", filter.filter("cd", 0, 2, SpannedString("ab中"), 2, 3).toString())
    }

    @Test
    fun dateFormatsAndClockTime() {
        // Calendar keeps the current milliseconds, which the minute-level formats ignore.
        val time = Calendar.getInstance().apply { set(2018, Calendar.MARCH, 5, 9, 7, 30) }.timeInMillis
        assertEquals("2018-03-05", formatDate(time))
        assertEquals("2018-03-05", DateUtils.formatDate(time))
        assertEquals("2018-03-05 09:07", time.formatTime())
        assertEquals("09:07", time.toClockTime())
    }

    @Test
    fun mobileNumberCheck() {
        assertTrue(ValidateUtils.isMobile("13800138000"))
        // A ten-digit number, a number whose second digit is 2 and a twelve-digit number all fail,
        // and null returns false instead of throwing.
        assertFalse(ValidateUtils.isMobile("1380013800"))
        assertFalse(ValidateUtils.isMobile("12800138000"))
        assertFalse(ValidateUtils.isMobile("138001380001"))
        assertFalse(ValidateUtils.isMobile(null))
    }
}
