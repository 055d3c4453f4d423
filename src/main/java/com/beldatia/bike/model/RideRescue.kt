/*
 * Rescue services and the red-packet amount available for a ride; rescueList is null until it is
 * set.
 */
package com.beldatia.bike.model

/**
 * 骑行救援：可选的救援服务和可抵扣的红包
 */
class RideRescue {
    var rescueList: ArrayList<Rescue>? = null
    var redMoney: Double = 0.0
}
