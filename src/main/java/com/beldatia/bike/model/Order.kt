/*
 * Trip order; only id is in the constructor, so equality compares ids alone, and each getter turns
 * a null field into an empty string or zero.
 */
package com.beldatia.bike.model

import com.google.gson.annotations.SerializedName

/**
 * 行程订单
 */
data class Order(val id: String) {
    /**
     * 1 骑行中，2 已完成，3、5 待支付
     */
    val state: Int? = 0
        get() = field ?: 0
    /**
     * Bound to the lower-case JSON key "addtime".
     */
    @SerializedName("addtime")
    val addTime: Long? = 0L
        get() = field ?: 0L
    val carNum: String? = ""
        get() = field ?: ""
    /**
     * 骑行时长（分钟）
     */
    val travelTime: Int? = 0
        get() = field ?: 0
    val totalMoney: Double? = 0.0
        get() = field ?: 0.0
}
