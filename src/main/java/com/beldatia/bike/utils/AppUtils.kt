/*
 * Two extensions: one turns reservation time text into HH:mm, and one gives a null-safe empty
 * check.
 */
package com.beldatia.bike.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 预约保留时间转为 "HH:mm"：毫秒时间戳，或含时分的时间文字（"9:05"、"2018-06-01 21:30:00"）
 */
fun String.formatBookTime(): String {
    // An all-digit string is read as epoch milliseconds.
    if (isNotEmpty() && all { it.isDigit() }) {
        return SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(toLong()))
    }
    // Otherwise the first H:mm match is used and padded, so "9:05" gives "09:05". Text without a
    // match is returned unchanged.
    val match = Regex("(\\d{1,2}):(\\d{2})").find(this) ?: return this
    return match.groupValues[1].padStart(2, '0') + ":" + match.groupValues[2]
}

fun Collection<*>?.isEmptyList(): Boolean = this == null || isEmpty()
