/*
 * Parking station; most getters replace null with an empty string or zero, and distanceStr formats
 * the distance in metres for display.
 */
package com.beldatia.bike.model

import com.amap.api.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * 停车点
 */
data class ParkStation(val id: String) {
    /**
     * Unlike the other fields, url has no getter fallback and can read as null.
     */
    val url: String? = ""
    val address: String? = ""
        get() = field ?: ""
    /**
     * 可骑行的车辆数
     */
    val num: Int? = 0
        get() = field ?: 0
    val phone: String? = ""
        get() = field ?: ""
    val lat: Double? = 0.0
        get() = field ?: 0.0
    val lng: Double? = 0.0
        get() = field ?: 0.0
    /**
     * 距离（米）
     */
    @SerializedName("m")
    val distance = 0

    /**
     * 距离描述：1000 米以内用米，以上用公里
     */
    val distanceStr: String
        get() = if (distance > 1000) String.format("%.2f公里", distance / 1000f) else String.format("%s米", distance)

    /**
     * The lat and lng getters already turn null into 0.0, so these !! calls never see a null
     * value.
     */
    fun latLng() = LatLng(lat!!, lng!!)
}
