/*
 * Rescue service offered for a ride; isSelected is transient, so Gson skips it by default, and it
 * holds only the list's selection state.
 */
package com.beldatia.bike.model

/**
 * 救援服务
 */
data class Rescue(val id: String) {
    val addtime: Long? = 0L
        get() = field ?: 0L
    /**
     * 1 未出动，2 已出动
     */
    val state: Int? = 0
        get() = field ?: 0
    val name: String? = ""
        get() = field ?: ""
    val money: Double? = 0.0
    /**
     * 列表中是否选中，不来自服务器
     */
    @Transient
    var isSelected: Boolean = false
}
