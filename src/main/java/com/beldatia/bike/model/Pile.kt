/*
 * Describes one pile point from the server, keyed by id. Each nullable getter swaps a null backing
 * field for a default. Equality and hashing use only id. The class formats its distance as meters
 * or kilometers and builds a map LatLng from its coordinates.
 */
package com.beldatia.bike.model

import com.amap.api.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 桩点
 */
data class Pile(val id: String) : Serializable {
    var num: Int? = 0
        get() {
            // If the backing field holds null, for example from a JSON null, this returns 0, so
            // readers of num never see null even though its type is Int?.
            if (field == null) {
                return 0
            } else {
                return field
            }
        }
    val lat: Double? = 0.0
        get() {
            if (field == null) {
                return 0.0
            } else {
                return field
            }
        }
    val lon: Double? = 0.0
        get() {
            if (field == null) {
                return 0.0
            } else {
                return field
            }
        }
    val area: String? = ""
        get() {
            if (field == null) {
                return ""
            } else {
                return field
            }
        }
    var name: String? = ""
        get() {
            if (field == null) {
                return ""
            } else {
                return field
            }
        }
    /**
     * Filled from the JSON key "m"; distanceStr treats it as meters.
     */
    @SerializedName("m") var distance = 0
    var img: String? = ""
    val phone: String? = ""
        get() {
            if (field == null) {
                return ""
            } else {
                return field
            }
        }
    var type: Int? = 0
        get() {
            if (field == null) {
                return 0
            } else {
                return field
            }
        }
    var address: String? = ""

    override fun toString(): String {
        return "[id:$id,lat:$lat,lon:$lon,num:$num,area:$area,distance:$distance,img:$img]"
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Pile -> this.id == other.id
            else -> false
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * 返回距离描述
     */
    fun distanceStr(): String {
        return when {
            // Only values above 1000 switch to kilometers with two decimals: 1500 gives "1.50公里",
            // while 1000 stays "1000米".
            distance > 1000 -> String.format("%.2f公里", distance / 1000f)
            else -> String.format("%s米", distance)
        }
    }

    /**
     * The !! cannot throw, because the lat and lon getters return 0.0 for a null field, so a
     * missing coordinate maps to 0,0.
     */
    fun latLng(): LatLng = LatLng(lat!!, lon!!)
}
