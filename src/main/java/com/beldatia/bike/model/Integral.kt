/*
 * Points detail entry whose getters return an empty string or zero in place of null.
 */
package com.beldatia.bike.model

/**
 * 积分明细
 */
class Integral {
    val title: String? = ""
        get() = field ?: ""
    val createTime: Long? = 0L
        get() = field ?: 0L
    val value: Double? = 0.0
        get() = field ?: 0.0
}
