/*
 * Holds one notice keyed by its id, and its getters turn a null text field into an empty string
 * and a null number into zero.
 */
package com.beldatia.bike.model

/**
 * 公告消息
 */
data class Notice(
        val id: String
) {
    /**
     * 标题
     */
    var title: String? = null
        get() = field ?: ""
        /**
         * With private setters, outside code can only read these fields, and only the id counts in
         * the data class's equals and hashCode.
         */
        private set

    /**
     * 内容
     */
    var content: String? = null
        get() = field ?: ""
        private set

    /**
     * 图片地址
     */
    var img: String? = null
        get() = field ?: ""
        private set

    /**
     * 超链接
     */
    var url: String? = null
        get() = field ?: ""
        private set

    /**
     * 添加时间
     */
    val addtime: Long? = 0
        get() = field ?: 0

    /**
     * 类型
     */
    val type: Int? = 0
        get() = field ?: 0
}
