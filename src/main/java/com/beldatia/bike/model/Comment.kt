/*
 * Holds one serializable comment record; getters turn null fields, which reflection-based parsing
 * can leave behind, into empty strings or zero.
 */
package com.beldatia.bike.model

import java.io.Serializable

/**
 * Equality and copy consider only id; the body fields take no part in them.
 */
data class Comment(
        /** 评论ID  */
        val id: String) : Serializable {
    /** 用户id  */
    val userId: String = ""
    /** 内容  */
    val content: String? = null
        get() = field ?: ""
    /** 昵称  */
    val nickName: String? = null
        get() = field ?: ""
    /** 头像URL  */
    val headPortraitUrl: String? = ""
        get() = field ?: ""
    /** 活动ID  */
    val activityId: String? = ""
        get() = field ?: ""
    /** 被评论ID  */
    val ratedId: String? = ""
        get() = field ?: ""
    /** 添加时间  */
    val addtime: Long? = 0L
        get() = field ?: 0L
    /** vip等级.  */
    val vipGrade: Int? = 0
        get() = field ?: 0
}
