package cn.sinata.xldutils_kotlin.helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间格式化（毫秒时间戳）。
 */
object DateUtils {

    /** yyyy-MM-dd */
    fun formatDate(time: Long): String = format("yyyy-MM-dd", time)

    /** yyyy-MM-dd HH:mm */
    fun formatTime(time: Long): String = format("yyyy-MM-dd HH:mm", time)

    internal fun format(pattern: String, time: Long): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))
}

/** 日期：yyyy-MM-dd */
fun formatDate(time: Long): String = DateUtils.formatDate(time)

/** 日期时间：yyyy-MM-dd HH:mm */
fun Long.formatTime(): String = DateUtils.formatTime(this)

/** 钟点：HH:mm */
fun Long.toClockTime(): String = DateUtils.format("HH:mm", this)
