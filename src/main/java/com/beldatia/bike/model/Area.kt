/*
 * Area whose boundary text is parsed into LatLon points on every read of scopeList, and whose
 * center is the plain average of those points; center calls scopeList again, so each read parses
 * the text anew.
 */
package com.beldatia.bike.model

import com.amap.api.maps.model.LatLng

/**
 * 区域。scope 为区域边界的文字："经度,纬度;经度,纬度;…"
 */
data class Area(val id: String, val scope: String?, val pointlist: ArrayList<Bike>?) {

    /**
     * 边界上的点，由 scope 解析
     */
    val scopeList: List<LatLon>
        get() = (scope ?: "").split(";").mapNotNull {
            // A piece such as "120.1,30.2" yields LatLon(30.2, 120.1): longitude comes first in
            // the text but latitude first in LatLon.
            val lonLat = it.split(",")
            val lon = lonLat[0].trim().toDoubleOrNull()
            val lat = lonLat.getOrNull(1)?.trim()?.toDoubleOrNull()
            // A piece with no comma or a non-numeric part is dropped, so a null or empty scope
            // gives an empty list.
            if (lon == null || lat == null) null else LatLon(lat, lon)
        }

    /**
     * 边界各点的中心
     */
    val center: LatLng
        get() {
            val points = scopeList
            // Arithmetic mean of the coordinates, e.g. (30, 120) and (32, 122) give (31, 121);
            // with no points it falls back to (0, 0).
            return if (points.isEmpty()) LatLng(0.0, 0.0) else LatLng(points.sumOf { it.lat } / points.size, points.sumOf { it.lon } / points.size)
        }
}
