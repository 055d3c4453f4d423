/*
 * Groups pile, area and shop lists with start time, end time and phone; getters give empty values
 * for nulls.
 */
package com.beldatia.bike.model

import java.util.ArrayList

data class HomeInfo(val id: String?) {
    /**
     * A null field yields a fresh empty list on every read, so additions to it are lost.
     */
    val pileList: ArrayList<Pile>? = null
            get() = field ?: ArrayList<Pile>()
    val areaList: ArrayList<Area>? = null
            get() = field ?: ArrayList<Area>()
    val shoplist: ArrayList<Shop>? = null
            get() = field ?: ArrayList<Shop>()
    val startTime: String? = ""
        get() = field ?: ""

    val endTime: String? = ""
        get() = field ?: ""

    val phone: String? = ""
        get() = field ?: ""
    override fun toString(): String {
        return "[pileList:" + pileList + ",areaList:" + areaList + ",shoplist:" + shoplist + "]"
    }

}
