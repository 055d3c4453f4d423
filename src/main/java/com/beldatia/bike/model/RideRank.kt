/*
 * Ride ranking entry; every getter except headPortraitUrl maps null to an empty string or zero.
 */
package com.beldatia.bike.model

/**
 * 骑行排行
 */
data class RideRank(val id: String) {
    val headPortraitUrl: String? = ""
    val nickName: String? = ""
        get() = field ?: ""
    val vipGrade: Int? = 0
        get() = field ?: 0
    /**
     * 骑行次数
     */
    val bicycleCount: Int? = 0
        get() = field ?: 0
    /**
     * 累计骑行里程（公里）
     */
    val cumuCycCount: Double? = 0.0
        get() = field ?: 0.0
}
