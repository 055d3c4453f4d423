/*
 * Enrolled user; time and phone sit outside the constructor, so they take no part in data-class
 * equality, and a null phone reads back as an empty string.
 */
package com.beldatia.bike.model

/**
 * 报名用户
 */
data class BookUser(val id: String, val nickName: String, val vipGrade: Int, val headPortraitUrl: String) {
    /**
     * 报名时间
     */
    val time: Long = 0L

    val phone: String? = ""
        get() = field ?: ""
}
