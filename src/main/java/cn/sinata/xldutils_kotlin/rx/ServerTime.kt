package cn.sinata.xldutils_kotlin.rx

import android.os.SystemClock

/**
 * 服务器时间：最近一次响应的 sys 加上之后经过的时间；还没收到响应时为 0。
 */
object ServerTime {

    private var serverTime = 0L
    private var receivedAt = 0L

    fun update(sys: Long?) {
        if (sys != null && sys > 0) {
            serverTime = sys
            receivedAt = SystemClock.elapsedRealtime()
        }
    }

    fun now(): Long = if (serverTime <= 0) 0 else serverTime + SystemClock.elapsedRealtime() - receivedAt
}
