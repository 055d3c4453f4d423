/*
 * One row of the activity detail list; enrollList and comment live in the class body, so
 * data-class equals, hashCode and copy compare only id, type, content and scale.
 */
package com.beldatia.bike.model

/**
 * 活动详情列表的一行：文字、图片、报名用户、评论标题或一条评论（type 取 ActiveDetailAdapter 的类型，评论为 0）
 */
data class ActiveDetail(val id: String, val type: Int = 0, val content: String?, val scale: Float = 1f) {
    /**
     * 报名用户
     */
    val enrollList = ArrayList<BookUser>()
    var comment: Comment? = null
}
