/*
 * A bike's coordinates, with a conversion to the AMap LatLng type.
 */
package com.beldatia.bike.model

import com.amap.api.maps.model.LatLng

/**
 * 区域内的单车
 */
data class Bike(val lat: Double, val lon: Double) {
    fun latLng() = LatLng(lat, lon)
}
