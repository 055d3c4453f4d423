/*
 * Describes one shop as a data class, so equality and hashing use only id; every other property is
 * declared in the body. Nullable text and list properties with custom getters turn null into an
 * empty string or empty list. latLng turns the optional coordinates into a map point, and
 * getDistanceStr formats distance, which Gson fills from the JSON key km.
 */
package com.beldatia.bike.model

import com.amap.api.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class Shop(val id: String) {

    /**
     * 纬度
     */
    val lat: Double? = 0.0

    /**
     * 经度
     */
    val lon: Double? = 0.0

    /**
     * 距离
     */
    @SerializedName("km")
    var distance = 0.0

    /**
     * 商家联系电话
     */
    val phone: String? = ""

    /**
     * 营业开始时间
     */
    val startTime: String? = ""

    /**
     * 营业结束时间
     */
    val endTime: String? = ""

    /**
     * 网点名称
     */
    var name: String? = null
        get() = field ?: ""

    /**
     * 营业地址
     */
    val address: String? = ""

    /**
     * 网点图片
     */
    var imgUrl: String? = null
        get() = field ?: ""

    /**
     * 带详情的图片
     */
    val detailImgUrl: String? = ""
        get() = field ?: ""

    /**
     * 温馨提示
     */
    var content: String? = null
        get() = field ?: ""

    /**
     * 温馨推荐
     */
    var recommend: String? = null
        get() = field ?: ""

    /**
     * 商品
     */
    var goodsList: ArrayList<NearbyDetail>? = null
        get() = field ?: ArrayList()

    /**
     * 便民服务
     */
    var provideList: ArrayList<ShopService>? = null
        get() = field ?: ArrayList()

    fun latLng(): LatLng {
        // If either coordinate is missing, the point falls back to 0.0, 0.0 instead of failing.
        return if (lat != null && lon != null) LatLng(lat, lon) else LatLng(0.0, 0.0)
    }

    fun getDistanceStr(): String {
        // Values below 1000 print as whole metres, e.g. 850.4 becomes 850米. Larger values are
        // divided by 1000 and keep one decimal, e.g. 1500 becomes 1.5公里.
        return if (distance < 1000) {
            String.format(Locale.CHINA, "%.0f米", distance)
        } else {
            String.format(Locale.CHINA, "%.1f公里", distance / 1000.0f)
        }
    }
}
