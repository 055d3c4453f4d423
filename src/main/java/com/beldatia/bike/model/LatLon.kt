package com.beldatia.bike.model

import java.io.Serializable

/**
 * 坐标点
 */
data class LatLon(val lat: Double, val lon: Double) : Serializable
