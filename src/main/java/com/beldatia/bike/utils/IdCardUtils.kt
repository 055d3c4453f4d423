/*
 * Validates an 18-character ID number in a fixed order (length, digits, birth date, check
 * character) and returns the message of the first failed check, or null when all pass. birthday
 * reformats positions 6–13 as yyyy-MM-dd without checking them.
 */
package com.beldatia.bike.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 二代身份证号码校验
 */
object IdCardUtils {

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * 校验身份证号码（长度、出生日期、校验位）
     * @return 通过时为 null，否则为提示信息
     */
    fun idValidated(idCard: String): String? {
        if (idCard.length != 18) {
            return "身份证号码应为18位！"
        }
        // Only the first 17 characters must be digits, because the last one may be X and is
        // checked separately at the end.
        if (!idCard.substring(0, 17).all { it in '0'..'9' }) {
            return "身份证号码格式不正确！"
        }
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        // Strict parsing rejects a date such as 19900230 instead of rolling it over into March.
        format.isLenient = false
        val birth = try {
            format.parse(idCard.substring(6, 14))
        } catch (e: ParseException) {
            null
        }
        if (birth == null || birth.time > System.currentTimeMillis() || idCard.substring(6, 10).toInt() < 1900) {
            return "身份证号码出生日期无效！"
        }
        val sum = (0 until 17).sumOf { (idCard[it] - '0') * WEIGHTS[it] }
        // The weighted digit sum modulo 11 indexes CHECK_CODES; for example, a remainder of 2
        // requires the last character to be X.
        if (CHECK_CODES[sum % 11] != idCard[17]) {
            return "身份证号码校验位错误！"
        }
        return null
    }

    /**
     * 出生日期，格式与 formatDate 相同：yyyy-MM-dd
     */
    fun birthday(idCard: String): String =
            "${idCard.substring(6, 10)}-${idCard.substring(10, 12)}-${idCard.substring(12, 14)}"
}
