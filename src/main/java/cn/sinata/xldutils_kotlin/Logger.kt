package cn.sinata.xldutils_kotlin

import android.util.Log

/**
 * 调试日志，只在 xldUtils.DEBUG 为 true 时输出。
 */
object Logger {
    fun log(tag: Any, msg: String) {
        if (xldUtils.DEBUG) {
            Log.d(if (tag is String) tag else tag.javaClass.simpleName, msg)
        }
    }
}

fun log(msg: String) {
    Logger.log("xldUtils", msg)
}

fun log(tag: Any, msg: String) {
    Logger.log(tag, msg)
}
