package com.beldatia.bike.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 订单详情
 */
data class OrderDetail(
        val id: String
) : Serializable {

    /**
     * 昵称
     */
    val nickName: String? = ""
        get() = field ?: ""

    /**
     * 车辆编号
     */
    val carNum: String? = ""
        get() = field ?: ""

    /**
     * 订单号
     */
    @SerializedName("ordernum")
    val orderNum: String? = ""
        get() = field ?: ""

    /**
     * 头像图片地址
     */
    val headPortraitUrl: String? = ""
        get() = field ?: ""

    /**
     * 用户等级
     */
    val vipGrade: Int? = 0
        get() = field ?: 0

    /**
     * 扣除红包
     */
    val redDeduction: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 总金额
     */
    val totalMoney: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 平时收费金额
     */
    val normalMoney: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 减碳量
     */
    val carbonDisplacement: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 卡路里
     */
    val calorie: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 骑行里程
     */
    val travelDis: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 本次骑行实际收费价格
     */
    val shijiMoney: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 骑行时长
     */
    val travelTime: Int? = 0
        get() = field ?: 0

    /**
     * 付款方式
     */
    val payType: Int? = 0
        get() = field ?: 0

    /**
     * 异常骑行费
     */
    var excpeMoney: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 账户余额
     */
    val balance: Double? = 0.0
        get() = field ?: 0.0

    /**
     * 地图坐标点
     */
    val positionList: ArrayList<LatLon>? = ArrayList()
        get() = field ?: ArrayList<LatLon>()

    /**
     * 计费方式
     */
    val billing: Int? = 0
        get() = field ?: 0

    /**
     * 类型
     */
    var type: Int? = 0
        get() = field ?: 0
}
