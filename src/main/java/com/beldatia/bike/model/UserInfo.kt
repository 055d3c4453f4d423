/*
 * Holds one user's profile keyed by id; it is not a data class, so instances compare by identity.
 * Nearly every property is nullable, with a getter that replaces null with a fallback. That
 * fallback is not always the initial value: sex starts at 1 and realNameAuthStatus and
 * depositStatus start at -1, yet a null in any of them reads as 0. Counts, grades and the deposit
 * amount read as zero, and integral and creditScore read as the string 0.
 */
package com.beldatia.bike.model

class UserInfo(val id: String) {

    /**
     * 登录凭证
     */
    val token: String? = ""
        get() = field ?: ""

    /**
     * 手机号
     */
    val phone: String? = ""
        get() = field ?: ""
    /**
     * 用户名
     */
    val name: String? = ""
        get() = field ?: ""
    /**
     * 用户性别
     */
    var sex: Int? = 1
        get() = field ?: 0

    /**
     * 用户昵称
     */
    val nickName: String? = ""
        get() = field ?: ""

    /**
     * 用户头像 url
     */
    val headPortraitUrl: String? = ""
        get() = field ?: ""

    /**
     * 用户状态
     */
    val userStatus: Int = -1

    /**
     * 实名认证状态
     */
    var realNameAuthStatus: Int? = -1
        get() = field ?: 0

    /**
     * 押金状态
     */
    val depositStatus: Int? = -1
        get() = field ?: 0

    /**
     * 用户会员等级
     */
    val vipGrade: Int? = 0
        get() = field ?: 0

    /**
     * 累计骑行
     */
    val cumuCycCount: Float? = 0f
        get() = field ?: 0f

    /**
     * 活动数
     */
    val activityNum: Int? = 0
        get() = field ?: 0

    /**
     * 用户积分
     */
    val integral: String? = "0"
        get() = field ?: "0"

    /**
     * 信用分数
     */
    val creditScore: String? = "0"
        get() = field ?: "0"

    /**
     * 微信 openId
     */
    val wxOpenID: String? = ""
        get() = field ?: ""

    /**
     * 微信昵称
     */
    val wxName: String? = ""
        get() = field ?: ""

    /**
     * 微信头像
     */
    val wxImgUrl: String? = ""
        get() = field ?: ""

    /**
     * 押金金额
     */
    val depositMoney: Double? = 0.0
        get() = field ?: 0.0


    val bicycleCount: Int? = 0
        get() = field ?: 0

}
