/*
 * Credit score change record whose getters turn any null field into an empty string or zero, so
 * readers never see null.
 */
package com.beldatia.bike.model

/**
 * 信用分记录
 */
class CreditHistory {
    val title: String? = ""
        get() = field ?: ""
    val createTime: Long? = 0L
        get() = field ?: 0L
    /**
     * 1 加分，其他 扣分
     */
    val type: Int? = 0
        get() = field ?: 0
    /**
     * 变动的分数
     */
    val credit: Int? = 0
        get() = field ?: 0
}
