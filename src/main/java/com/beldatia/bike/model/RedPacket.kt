/*
 * Red packet; createTime and title fall back to zero or an empty string, but money has no getter
 * fallback and can be null.
 */
package com.beldatia.bike.model

/**
 * 红包
 */
data class RedPacket(val id: String?) {
    val money: Double? = 0.0
    val createTime: Long? = 0L
        get() = field ?: 0L
    val title: String? = ""
        get() = field ?: ""
}
