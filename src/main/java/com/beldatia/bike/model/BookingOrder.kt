/*
 * Holds one bike-pile booking order as parsed from JSON by Gson, with @SerializedName mapping the
 * state and img keys onto type and url; fields absent from the JSON keep the defaults declared
 * here.
 */
package com.beldatia.bike.model

import com.google.gson.annotations.SerializedName

/**
 * Only id is a constructor property, so the generated equals, hashCode, toString and copy use id
 * alone.
 */
data class BookingOrder(val id: String) {
    /**
     * 下单时卡桩spitId
     */
    val pileId: String? = ""
        get() = field ?: ""
    /**
     * 车桩编号
     */
    val num: Int = 0
    /**
     * 订单编号
     */
    val ordernum: String = ""
    /**
     * 订单状态
     */
    @SerializedName("state")
    var type: Int = 0
    /**
     * 车桩名
     */
    val name: String = ""
    /**
     * 价格/每小时，对应不同状态的金额
     */
    val price: Double = 0.0
    /**
     * 车桩图片
     */
    @SerializedName("img")
    val url: String? = null
    /**
     * 地址，下单后，预约中桩地址
     */
    val address: String = ""
    /**
     * 电话，店家电话，下单后，预约中桩地址
     */
    val phone: String = ""
    /**
     * 骑车时，经度
     */
    var lon: Double = 0.0
    /**
     * 骑车时，纬度
     */
    var lat: Double = 0.0
    var km: Int = 0
    /**
     * 使用中时，使用时间,单位 h
     */
    val markTime: Long = 0
    /**
     * 预约订单添加时间
     */
    val addtime: Long = 0
    var endTime: String? = ""
        get() = field ?: ""
    val redDeductible: Double = 0.0
    val bond: Double = 0.0
}
