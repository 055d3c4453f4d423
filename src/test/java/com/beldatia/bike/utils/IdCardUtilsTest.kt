/*
 * Tests IdCardUtils: idValidated returns null for an acceptable 18-character number and a message
 * otherwise, and birthday lays out the birth date as yyyy-MM-dd.
 */
package com.beldatia.bike.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class IdCardUtilsTest {

    @Test
    fun validNumbersPass() {
        assertNull(IdCardUtils.idValidated("110105199003071239"))
        assertNull(IdCardUtils.idValidated("11010519800101106X"))
        assertNull(IdCardUtils.idValidated("440304200002290014"))
    }

    @Test
    fun badNumbersGiveAMessage() {
        // 校验位错误、2 月 30 日、1901 年不是闰年、长度不对、含字母
        listOf("110105199003071238", "110105199002301231", "110105190102291236",
                "11010519900307123", "1101051990030712390", "1101A5199003071239").forEach {
            assertNotNull(it, IdCardUtils.idValidated(it))
        }
    }

    @Test
    fun birthdayHasTheLayoutOfFormatDate() {
        // Characters 7 to 14, 19900307, become 1990-03-07.
        assertEquals("1990-03-07", IdCardUtils.birthday("110105199003071239"))
    }
}
